// Stand-in for UPM's PluginLicenseManager: always answers that the plug-in has no licence; nothing can set one.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class PluginLicenseManager {
    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
