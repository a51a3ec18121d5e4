/*
 * Renders a bodiless, block-level macro showing up to three labelled percentage bars through a
 * Velocity template when ServletManager.shouldDisplay is true, and a license notice otherwise.
 * execute reads a shared width plus a title, color and percentage for each of bars 1 to 3. It
 * fills some missing values with defaults and puts all ten keys into the context, so the template
 * always finds every name even when its value is null.
 */
package com.ixviria.atlassian.confluence.formatting.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.ixviria.atlassian.confluence.formatting.manager.ServletManager;

import java.util.Map;

public class PercentageProgressBarMacro implements Macro {

    private static final String TEMPLATE = "macros/percentageProgressBar.vm";
    private final ServletManager servletManager;

    public PercentageProgressBarMacro(ServletManager servletManager) {
        this.servletManager = servletManager;
    }

    @Override
    public String execute(final Map<String, String> parameters, String body, final ConversionContext convContext) throws MacroExecutionException {

        final Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();

        // Check for a valid Digi Formatting / display data or not
        if (servletManager.shouldDisplay()) {

            String title1 = null;
            String color1;
            String percentage1 = null;

            String title2 = null;
            String color2;
            String percentage2 = null;

            String title3 = null;
            String color3;
            String percentage3 = null;


            String width = null;


            // The unit is appended to whatever text was given, so a width of "300" becomes
            // "300px"; with no width parameter the context holds null.
            if (parameters.containsKey("width")) {
                width = parameters.get("width") + "px";
            }

            //Put width into context
            contextMap.put("width", width);


            if (parameters.containsKey("title1")) {
                title1 = parameters.get("title1");
            }
            // Each color falls back to "blue" only when its key is missing; a present key passes
            // its value through unchanged.
            if (parameters.containsKey("color1")) {
                color1 = parameters.get("color1");
            } else {
                color1 = "blue";
            }

            // Unlike bars 2 and 3, bar 1 gets no "0" default, so a missing percentage1 reaches the
            // template as null.
            if (parameters.containsKey("percentage1")) {
                percentage1 = parameters.get("percentage1");
            }


            //Put value1 into context
            contextMap.put("title1", title1);
            contextMap.put("color1", color1);
            contextMap.put("percentage1", percentage1);


            if (parameters.containsKey("title2")) {
                title2 = parameters.get("title2");
            }
            if (parameters.containsKey("color2")) {
                color2 = parameters.get("color2");
            } else {
                color2 = "blue";
            }

            // A missing percentage2 becomes the string "0" so the template receives a value; the
            // text is passed on without any check that it is numeric.
            if (parameters.containsKey("percentage2")) {
                percentage2 = parameters.get("percentage2");
            } else {
                percentage2 = "0";
            }

            //Put value2 into context
            contextMap.put("title2", title2);
            contextMap.put("color2", color2);
            contextMap.put("percentage2", percentage2);


            if (parameters.containsKey("title3")) {
                title3 = parameters.get("title3");
            }
            if (parameters.containsKey("color3")) {
                color3 = parameters.get("color3");
            } else {
                color3 = "blue";
            }

            // Bar 3 follows the same rule as bar 2: an absent percentage3 gives "0", while an
            // absent title stays null.
            if (parameters.containsKey("percentage3")) {
                percentage3 = parameters.get("percentage3");
            } else {
                percentage3 = "0";
            }

            //Put value3 into context
            contextMap.put("title3", title3);
            contextMap.put("color3", color3);
            contextMap.put("percentage3", percentage3);



            return VelocityUtils.getRenderedTemplate(TEMPLATE, contextMap);

        } else {
            // Only title and text are set for the license notice; none of the bar keys are added
            // on this path.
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
