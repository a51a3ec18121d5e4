/*
 * Checks that the formatting plug-in, with the PluginLicenseManager built in install, hides its
 * servlet manager and makes each of five macros render only the licence message. Before each test,
 * install registers that licence manager and the plug-in's servletManager module in the
 * ContainerManager. The tests then fetch the registered component or create further modules by key
 * from the same container.
 */
package com.ixviria.atlassian.confluence.formatting;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.ixviria.atlassian.confluence.formatting.manager.ServletManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FormattingPluginTest {
    private static final String PLUGIN = "com.ixviria.atlassian.confluence.formatting";

    @Before
    public void install() {
        ContainerManager.registerComponent("pluginLicenseManager", new PluginLicenseManager());
        ContainerManager.registerComponent("servletManager", ContainerManager.createModule(PLUGIN, "servletManager"));
    }

    @Test
    public void servletManagerRefusesWithoutLicence() {
        // Fetches the component registered in install and casts it back to ServletManager.
        // shouldDisplay must be false under that licence manager.
        assertFalse(((ServletManager) ContainerManager.getComponent("servletManager")).shouldDisplay());
    }

    @Test
    public void everyMacroShowsTheLicenceMessageWithoutLicence() throws Exception {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("title", "Click me");
        // Each key names a macro module of the plug-in. Every assertion carries the key as its
        // message, so a failure names the macro that broke.
        for (String key : new String[]{"digi-accordion", "digi-button", "percentage-progress-bar", "progress-bar-container", "progress-bar-item"}) {
            Macro macro = (Macro) ContainerManager.createModule(PLUGIN, key);
            // The ConversionContext has no entity. The stub's getSpaceKey then gives null, because
            // null is not a Page, so the macro receives no page and no space key.
            String html = macro.execute(parameters, "<p>body</p>", new ConversionContext(null));
            assertTrue(key, html.contains("<h2>Digi formatting add-on</h2>"));
            assertTrue(key, html.contains("Digi formatting Evaluation License Expired or Missing. Please contact your system administrator."));
            // The title parameter must not appear, so the macro shows the licence message in place
            // of its own content.
            assertFalse(key, html.contains("Click me"));
        }
    }
}
