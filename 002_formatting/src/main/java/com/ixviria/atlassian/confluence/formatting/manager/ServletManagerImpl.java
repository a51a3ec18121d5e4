/*
 * Decides whether the macros may render by asking the plugin license manager for the current
 * license. shouldDisplay returns true only when a license exists and carries no error.
 */
package com.ixviria.atlassian.confluence.formatting.manager;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

public class ServletManagerImpl implements ServletManager {

    private final PluginLicenseManager pluginLicenseManager;

    public ServletManagerImpl(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    @Override
    public boolean shouldDisplay() {
        boolean licensed = false;

        try {
            // getLicense is called twice, once to test presence and once to read the error; any
            // exception here leaves licensed false.
            if(this.pluginLicenseManager.getLicense().isDefined() &&
                    !((PluginLicense) this.pluginLicenseManager.getLicense().get()).getError().isDefined()){
                licensed = true;
            }
        } catch (Exception e) {
            // any failure while reading the license counts as unlicensed
        }


        return licensed;
    }
}
