/*
 * Prepares the idea workflow settings page. It reads whether criteria are active in the global
 * configuration, the active idea statuses and the reject status. It also computes a column width
 * that splits the row evenly among the active statuses, and each value is exposed through a getter
 * after execute.
 */
package com.ixviria.atlassian.confluence.community.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusBean;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusStore;

import java.util.List;

import javax.ws.rs.core.CacheControl;

public class CommunityConfigureIdeaWorkflow extends AbstractSpaceAction 
{
    private static final long serialVersionUID = 1L;
    
    private final ActiveObjects ao;
	CacheControl cacheControl;
	
	List<IdeaStatusBean> listStatus;
	String width;
	IdeaStatusBean rejectStatus;
	boolean criteriaActive;
    
    public CommunityConfigureIdeaWorkflow(ActiveObjects ao)
    {
        this.ao = ao;
        CacheControl cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
    }
    
    public String execute() throws Exception 
    {
    	this.criteriaActive = CommunityConfigStore.getConfigBySpaceKey(this.ao, "DigiComm9ConfigGlobal").isCriteriaActive();
    	// getAllStatus must return at least one status, because its first entry is taken as the
    	// reject status below.
    	this.listStatus = IdeaStatusStore.getActiveStatus(ao);
    	// the first status of the full list is the reject status
    	this.rejectStatus = IdeaStatusStore.getAllStatus(this.ao).get(0);
    	
    	// This is integer division: 3 active statuses give 33, so width is "33%" and the columns
    	// add up to 99%. At least one active status is required, because an empty list makes the
    	// division throw ArithmeticException.
    	long w = 100 / this.listStatus.size();
    	this.width = w + "%";
        return "success";
    }

	public List<IdeaStatusBean> getListStatus() {
		return listStatus;
	}

	public String getWidth() {
		return width;
	}

	public IdeaStatusBean getRejectStatus() {
		return rejectStatus;
	}

	public boolean isCriteriaActive() {
		return criteriaActive;
	}
	
}
