// Stand-in for UPM's PluginLicenseStoragePluginUnresolvedException: the licence storage plug-in is not there.
package com.atlassian.upm.license.storage.lib;

public class PluginLicenseStoragePluginUnresolvedException extends Exception {
}
