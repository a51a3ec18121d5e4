/*
 * Renders a block macro with a rich-text body through the digiAccordion Velocity template, or
 * renders a license notice instead when the injected ServletManager says nothing should be
 * displayed. On the display path it reads the optional title, color and expanded parameters with
 * defaults, adds the body and a per-render id, and passes them all to the template.
 */
package com.ixviria.atlassian.confluence.formatting.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.ixviria.atlassian.confluence.formatting.manager.ServletManager;

import java.util.Map;
import java.util.UUID;

public class DigiAccordionMacro implements Macro {

    private static final String TEMPLATE = "macros/digiAccordion.vm";
    private final ServletManager servletManager;

    public DigiAccordionMacro(ServletManager servletManager) {
        this.servletManager = servletManager;
    }

    @Override
    public String execute(final Map<String, String> parameters, String body, final ConversionContext convContext) throws MacroExecutionException {

        // Both branches start from Confluence's default Velocity context and then add only the
        // keys their own template reads.
        final Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();

        // Check for a valid Digi Formatting / display data or not
        if (servletManager.shouldDisplay()) {

            // An absent title stays null, and that null is still put into the context.
            String title = null;
            String color;


            if (parameters.containsKey("title")) {
                title = parameters.get("title");
            }
            if (parameters.containsKey("color")) {
                color = parameters.get("color");

            } else {
                // The color defaults to "blue" only when the key is absent, so a key that is
                // present with an empty value is passed through as empty.
                color = "blue";
            }


            boolean expanded = false;
            if (parameters.containsKey("expanded")) {
                // Boolean.valueOf gives true only for "true" in any letter case, so "yes", "1" or
                // a null value all leave the accordion not expanded.
                expanded = Boolean.valueOf(parameters.get("expanded"));

            }


            contextMap.put("title", title);
            contextMap.put("color", color);
            contextMap.put("body", body);
            contextMap.put("expanded", expanded);
            // A fresh random UUID on each render gives two accordions on one page different ids,
            // and the id also changes every time the page renders.
            contextMap.put("id", UUID.randomUUID());


            return VelocityUtils.getRenderedTemplate(TEMPLATE, contextMap);

        } else {
            contextMap.put("title", "Digi formatting add-on");
            contextMap.put("text", "Digi formatting Evaluation License Expired or Missing. Please contact your system administrator.");
            // On this path the parameters and body are ignored and a fixed title and message are
            // rendered instead.
            return VelocityUtils.getRenderedTemplate("macros/purchase-lic.vm", contextMap);

        }
    }

    @Override
    public BodyType getBodyType() {
        // With a RICH_TEXT body, Confluence passes the body in already rendered, and it goes into
        // the template as the "body" value.
        return BodyType.RICH_TEXT;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }

}
