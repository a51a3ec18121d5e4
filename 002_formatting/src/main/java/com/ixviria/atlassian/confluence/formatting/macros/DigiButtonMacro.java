/*
 * Renders a bodiless, block-level button macro through a Velocity template, but only when the
 * injected ServletManager reports a usable license. execute starts from the default Velocity
 * context and copies the title, url, color, icon and newWindow parameters into it, with defaults
 * for color and icon, then renders the button template. When the license check fails, it fills in
 * a title and text and renders the license notice template instead.
 */
package com.ixviria.atlassian.confluence.formatting.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.ixviria.atlassian.confluence.formatting.manager.ServletManager;

import java.util.Map;

public class DigiButtonMacro implements Macro {

    private static final String TEMPLATE = "macros/digiButton.vm";
    /**
     * Consulted on every execute call to choose between the button and the license notice.
     */
    private final ServletManager servletManager;

    public DigiButtonMacro(ServletManager servletManager) {
        this.servletManager = servletManager;
    }

    @Override
    public String execute(final Map<String, String> parameters, String body, final ConversionContext convContext) throws MacroExecutionException {

        final Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();

        // Check for a valid Digi Formatting / display data or not
        if (servletManager.shouldDisplay()) {

            String title = null;
            String url = null;
            String color = null;
            String icon = null;
            boolean newWindow = false;

            if (parameters.containsKey("title")) {
                title = parameters.get("title");
            }
            if (parameters.containsKey("url")) {
                url = parameters.get("url");
            }
            // A key that is present keeps its value as given, even if that value is null or empty,
            // so the default "blue" applies only when the key is missing entirely.
            if (parameters.containsKey("color")) {
                color = parameters.get("color");
            } else {
                color = "blue";
            }

            if (parameters.containsKey("icon")) {
                icon = parameters.get("icon");
            } else {
                icon = "plus";
            }


            // Only the key's presence is checked and its value is never read, so any newWindow
            // entry, whatever its text, yields true.
            if (parameters.containsKey("newWindow")) {
                newWindow = true;
            }

            //Put data into context
            contextMap.put("title", title);
            contextMap.put("url", url);
            contextMap.put("color", color);
            contextMap.put("icon", icon);
            contextMap.put("newWindow", newWindow);


            return VelocityUtils.getRenderedTemplate(TEMPLATE, contextMap);

        } else {
            // This branch uses the same context but sets only title and text, which the notice
            // template needs.
            contextMap.put("title", "Digi formatting add-on");
            contextMap.put("text", "Digi formatting Evaluation License Expired or Missing. Please contact your system administrator.");
            return VelocityUtils.getRenderedTemplate("macros/purchase-lic.vm", contextMap);

        }
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }
}
