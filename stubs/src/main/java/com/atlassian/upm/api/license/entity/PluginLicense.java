// Stand-in for UPM's PluginLicense: a plug-in licence and its error, if any. No licence exists here.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

public interface PluginLicense {
    Option<String> getError();
}
