/*
 * Applies an edit form to one community. It reads the id, name, description, colour, selected
 * spaces and manager groups from the request and builds a CommunityBean from them. It then passes
 * that bean to CommunityStore.updateCommunity, after first loading the community as it is stored
 * before the update.
 */
package com.ixviria.atlassian.confluence.community.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.ixviria.atlassian.confluence.community.rest.CommunityBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;

public class EditCommunityAction extends AbstractSpaceAction
{
    private static final long serialVersionUID = 1L;
    
	private final ActiveObjects ao;
	CacheControl cacheControl;
	CommunityBean community;
    
    public EditCommunityAction(ActiveObjects ao)
    {
        this.ao = ao;
        CacheControl cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
    }
    
    public String execute() throws Exception
    {
        HttpServletRequest request = ServletContextThreadLocal.getRequest();
        
        String communityId = request.getParameter("communityId");
        String name = request.getParameter("name");
        String description = request.getParameter("description");
        String color = request.getParameter("color");
        String[] tmpSpaces = request.getParameterValues("spaces");
        String[] tmpManagerGroups = request.getParameterValues("managerGroups");
        
        List<String> spaces = new ArrayList<String>();
        // getParameterValues returns null when nothing was selected. Both lists therefore start
        // empty, and an unselected field reaches the bean as an empty list rather than null.
        if (tmpSpaces != null)
        {
        	for (String spaceKey : tmpSpaces) 
        	{
        		spaces.add(spaceKey);
        	}
        }
        
        List<String> managerGroups = new ArrayList<String>();
        if (tmpManagerGroups != null)
        {
        	// Arrays.asList wraps the request array in a fixed-size list, whereas spaces are
        	// copied one by one into a growable ArrayList.
        	managerGroups = Arrays.asList(tmpManagerGroups);
        }
       
        // communityId must be a decimal number; otherwise Long.valueOf throws
        // NumberFormatException here and no update is made.
        CommunityBean modifications = new CommunityBean(Long.valueOf(communityId), name, description, color, spaces, managerGroups);
        
		// The read comes before updateCommunity, so community holds the values as they were before
		// this edit.
		this.community = CommunityStore.getCommunity(this.ao, Long.valueOf(communityId));
		
		CommunityStore.updateCommunity(this.ao, modifications);
        
        return "success";
    }
}
