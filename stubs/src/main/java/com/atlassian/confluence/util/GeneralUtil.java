// Stand-in for Confluence's GeneralUtil: the global settings and the i18n texts.
package com.atlassian.confluence.util;

import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.spring.container.ContainerManager;

public class GeneralUtil {
    public static Settings getGlobalSettings() {
        return ((SettingsManager) ContainerManager.getComponent("settingsManager")).getGlobalSettings();
    }

    /**
     * English whatever the user's locale; Confluence's bean follows that locale.
     */
    public static I18NBean getI18n() {
        return new I18NBean();
    }
}
