// Stand-in for Confluence's VelocityUtils: renders a template from the class path with Apache Velocity.
package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityUtils {
    private static final VelocityEngine ENGINE = new VelocityEngine();

    static {
        // Templates come only from the class path and Velocity's log is dropped; Confluence's
        // engine has its own loaders and logging.
        ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        ENGINE.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        ENGINE.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute");
        ENGINE.init();
    }

    public static String getRenderedTemplate(String templateName, Map<?, ?> contextMap) {
        Template template = ENGINE.getTemplate(templateName, "UTF-8");
        VelocityContext context = new VelocityContext();
        for (Map.Entry<?, ?> entry : contextMap.entrySet())
            context.put(String.valueOf(entry.getKey()), entry.getValue());
        StringWriter writer = new StringWriter();
        template.merge(context, writer);
        return writer.toString();
    }
}
