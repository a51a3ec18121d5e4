// Stand-in for Confluence's MacroExecutionException: a macro that could not render.
package com.atlassian.confluence.macro;

/**
 * Only a no-argument form here; Confluence's class also takes a message or cause.
 */
public class MacroExecutionException extends Exception {
}
