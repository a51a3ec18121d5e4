// Stand-in for Confluence's PluginInstallEvent: published by the host when a plug-in is installed.
package com.atlassian.confluence.event.events.plugin;

public class PluginInstallEvent {
}
