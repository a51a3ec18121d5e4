// Stand-in for Confluence's MacroUtils: a fresh Velocity context for a macro.
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

public class MacroUtils {
    public static Map<String, Object> defaultVelocityContext() {
        return new HashMap<String, Object>();
    }
}
