// Stand-in for SAL's ApplicationProperties: the host's build number, as the host sets it.
package com.atlassian.sal.api;

public class ApplicationProperties {
    private final String buildNumber;

    public ApplicationProperties(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getBuildNumber() {
        return buildNumber;
    }
}
