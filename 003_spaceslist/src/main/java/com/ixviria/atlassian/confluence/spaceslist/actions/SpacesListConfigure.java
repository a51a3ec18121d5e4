/*
 * Prepares the admin screen for choosing which user groups act as spaces-list managers. execute
 * first checks that the current user is a Confluence administrator, and non-administrators get
 * "input". For administrators it reads the saved comma-separated group names from Bandana into
 * currentManagers. It then fills managers with every other group that could still be picked. The
 * getters give the view these lists only after execute has run.
 */
package com.ixviria.atlassian.confluence.spaceslist.actions;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.atlassian.user.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpacesListConfigure extends AbstractSpaceAction{
	private static final long serialVersionUID = 1L;

	private final BandanaManager bandanaManager;
	
	 List<String> currentManagers;
	 List<String> managers;
	 
	 boolean confluenceAdmin;
	 boolean hasPermissionToConfigure;

	    public SpacesListConfigure(BandanaManager bandanaManager)
	    {
	        this.bandanaManager = bandanaManager;
	    }	
	    
	    public String execute() throws Exception
	    {	    	
	    	// The result is kept in a field so isConfluenceAdmin reports it to the view after
	    	// execute returns.
	    	confluenceAdmin = permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
	    	
	    	if(confluenceAdmin){	    		
	    		List<Group> groups = userAccessor.getGroupsAsList();
	    		managers = new ArrayList<String>();
	    		String spacesManagers = null;
	    		currentManagers = new ArrayList<String>();
	    		List<String> tmpCurrentManagers = new ArrayList<String>();

	    		// The groups are read from the plugin's global Bandana context under the key
	    		// spacesManagers; null means nothing has been saved, so spacesManagers stays null
	    		// and currentManagers stays empty.
	    		if(bandanaManager.getValue(new ConfluenceBandanaContext("com.ixviria.atlassian.confluence.spaces-list"), "spacesManagers") != null){
	    			spacesManagers = (String) bandanaManager.getValue(new ConfluenceBandanaContext("com.ixviria.atlassian.confluence.spaces-list"), "spacesManagers");
	    		}		

	    		if(spacesManagers != null && spacesManagers != ""){
	    			// Arrays.asList returns a fixed-size list, so the kept names are copied into
	    			// the separate currentManagers list below rather than collected here.
	    			tmpCurrentManagers = Arrays.asList(StringUtils.splitCommaSeparatedString(spacesManagers));    			    		
	    		}	    	
	    		
	    		for (String reviewer : tmpCurrentManagers) {
	    			// Empty names from the split are skipped so they never show up as configured
	    			// managers.
	    			if (!reviewer.equals("")){	    		
	    				currentManagers.add(reviewer);
	    			}	    		
	    		} 

	    		// Offer every group except administrators and those already configured as managers
	    		for (Group group : groups) {	    		
	    			String groupName = group.getName();	    
	    			// For example, with groups confluence-administrators, devs and qa and a saved
	    			// value of "devs", currentManagers is [devs] and managers is [qa].
	    			if(!groupName.equals("confluence-administrators") && currentManagers != null && !currentManagers.contains(groupName)){
	    				managers.add(groupName);
	    			}	    		
	    		}
	    		return "success";
	    	}else{
	    		// On this path both lists stay null, so their getters return null.
	    		return "input";
	    	}	

	    }	    
	    
	    public boolean isConfluenceAdmin()
	    {
			return confluenceAdmin;
	    }	    
	    
	    public List<String> getCurrentManagers()
	    {
			return currentManagers;
	    }	   
	    
	    public List<String> getManagers()
	    {
			return managers;
	    }

}
