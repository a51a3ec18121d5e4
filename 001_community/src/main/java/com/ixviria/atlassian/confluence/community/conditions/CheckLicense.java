/*
 * Confluence web-interface condition that shows its element only when the third-party license
 * storage holds a license with no error. A missing license, a license error or an unresolved
 * storage plugin all hide it.
 */
package com.ixviria.atlassian.confluence.community.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.license.storage.lib.PluginLicenseStoragePluginUnresolvedException;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;

public class CheckLicense  extends BaseConfluenceCondition{
    private final ThirdPartyPluginLicenseStorageManager licenseManager;

	public CheckLicense(ThirdPartyPluginLicenseStorageManager licenseManager) {
		this.licenseManager = licenseManager;
	}

	protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {

			try {
				if (licenseManager.getLicense().isDefined()){
					PluginLicense pluginLicense = licenseManager.getLicense().get();

					if (!pluginLicense.getError().isDefined()){

						return true;

					}
					else{
						return false;
					}
				}else{
					return false;
				}
			} catch (PluginLicenseStoragePluginUnresolvedException e) {
				return false;
			}

	}
}
