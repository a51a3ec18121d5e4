/*
 * Action behind the spaces-list page, with access decided by SpacesListManager. execute returns
 * "error" when shouldDisplayLicense is false, even for permitted users. Otherwise it returns
 * "success" when shouldDisplaySpacesForManagers allows the user and "input" when it does not.
 */
package com.ixviria.atlassian.confluence.spaceslist.actions;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.ixviria.atlassian.confluence.spaceslist.manager.SpacesListManager;

import java.util.List;

public class SpacesListView extends AbstractSpaceAction{
	private static final long serialVersionUID = 1L;

	private final SpacesListManager spacesListManager;
	
	List<Label> teamLabels;

	 boolean confluenceAdmin;
	 boolean hasPermissionToConfigure;

	    public SpacesListView(SpacesListManager spacesListManager)
	    {
	        this.spacesListManager = spacesListManager;
	    }	
	    
	    public String execute() throws Exception
	    {	    	
	    	// The permission flag is set before the license check, so isHasPermissionToConfigure
	    	// holds its value even when "error" is returned.
	    	hasPermissionToConfigure = this.spacesListManager.shouldDisplaySpacesForManagers();
	    	
	    	if(!spacesListManager.shouldDisplayLicense()){
	    		return "error";
	    	}	    	
	    	
	    	if(hasPermissionToConfigure){
	    		// confluenceAdmin is only worked out on the success path, so it stays false for
	    		// the other results.
	    		confluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
	    		return "success";
	    	}else{
	    		return "input";
	    	}	
	    }	
	    
	    
		public List<Label> getTeamLabels()
	    {	
				// The team labels are fetched from labelManager on every call rather than cached
				// by the action.
				return labelManager.getTeamLabels();	  
	    }	
		
		public boolean isHasPermissionToConfigure()
		{
			return hasPermissionToConfigure;
		}
		
		public boolean isConfluenceAdmin()
		{
			return confluenceAdmin;
		}

}
