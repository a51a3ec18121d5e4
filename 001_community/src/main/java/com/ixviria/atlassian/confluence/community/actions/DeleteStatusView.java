/*
 * Backs a page about deleting a status. It reads statusId from the request, passes it to the topic
 * store and keeps the boolean the store returns as cannotDelete. Both the id and the flag are
 * exposed to the page through getters.
 */
package com.ixviria.atlassian.confluence.community.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;

public class DeleteStatusView extends AbstractSpaceAction 
{
    private static final long serialVersionUID = 1L;
    
	private final ActiveObjects ao;
	CacheControl cacheControl;
	
	boolean cannotDelete;
	String statusId;
    
    public DeleteStatusView(ActiveObjects ao)
    {
        this.ao = ao;
        CacheControl cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
    }
    
    public String execute() throws Exception 
    {
        HttpServletRequest request = ServletContextThreadLocal.getRequest();
        this.statusId = request.getParameter("statusId");
        // Long.valueOf throws NumberFormatException when statusId is absent or not numeric, before
        // the store is consulted.
        this.cannotDelete = CommunityTopicStore.getTopicsByStatusId(ao, Long.valueOf(this.statusId));
        return "success";
    }

	public String getStatusId() {
		return statusId;
	}

	public boolean isCannotDelete() {
		return cannotDelete;
	}
    
    
}
