/*
 * Space action with no state or lookups of its own; execute always returns success, so it only
 * renders its configured result view.
 */
package com.ixviria.atlassian.confluence.community.actions;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

public class CommunityConfigure extends AbstractSpaceAction 
{
    private static final long serialVersionUID = 1L;
    
    public CommunityConfigure()
    {
        
    }
    
    public String execute() throws Exception 
    {
        return "success";
    }
}
