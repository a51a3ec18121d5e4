// Stand-in for UPM's ThirdPartyPluginLicenseStorageManager: always answers that there is no licence; nothing can set one.
package com.atlassian.upm.license.storage.lib;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class ThirdPartyPluginLicenseStorageManager {
    public Option<PluginLicense> getLicense() throws PluginLicenseStoragePluginUnresolvedException {
        return Option.none();
    }
}
