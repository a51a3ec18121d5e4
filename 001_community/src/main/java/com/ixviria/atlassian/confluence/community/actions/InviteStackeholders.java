/*
 * Notifies each listed name about a new page. It reads the comma-separated stackeholders parameter
 * along with the space key, title, type and content. From these it builds a display link and an
 * action phrase, then passes each name with them to CommunityManager.sendNotification.
 */
package com.ixviria.atlassian.confluence.community.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.ixviria.atlassian.confluence.community.manager.CommunityManager;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class InviteStackeholders extends ConfluenceActionSupport 
{
    private static final long serialVersionUID = 1L;
    
    private final CommunityManager communityManager;
    
    public InviteStackeholders(CommunityManager communityManager)
    {
        this.communityManager = communityManager;
    }
    
    public final String execute() throws Exception 
    {
		HttpServletRequest request = ServletContextThreadLocal.getRequest();
		String stackeholders = request.getParameter("stackeholders");
		String spaceKey = request.getParameter("spaceKey");
		String title = request.getParameter("title");
		String type = request.getParameter("type");
		String content = request.getParameter("content");
		
		// The link is built from the raw parameters; for example, space DEV and title Help give
		// /display/DEV/Help.
		String lien = "/display/" + spaceKey + "/" + title;
		String notifObj = "";
		// type picks the phrase: question gives " asked a question", idea gives " suggested an
		// idea" and discussion gives " created a discussion". Any other type gives " created an "
		// plus the type, so article gives " created an article". A missing type makes equals throw
		// NullPointerException.
		if (type.equals("question"))
			notifObj = " asked a "+type;
		else if (type.equals("idea"))
			notifObj = " suggested an "+type;
		else if (type.equals("discussion"))
			notifObj = " created a "+type;
		else
			notifObj = " created an "+type;
		if (StringUtils.isNotBlank(stackeholders)) 
		{
			// Names are split on commas without trimming, so "u1, u2" passes " u2" with its
			// leading space; a blank parameter sends nothing.
			String[] list = stackeholders.split(",");
			for (String name : list) 
			{
				this.communityManager.sendNotification(name, title, type, lien, notifObj, content);
			}
		}
        return "success";
    }
}
