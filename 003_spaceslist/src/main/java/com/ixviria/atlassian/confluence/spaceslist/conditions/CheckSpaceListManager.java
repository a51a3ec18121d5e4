/*
 * Web-interface condition that shows its item only when
 * SpacesListManager.shouldDisplaySpacesForManagers returns true, whatever the context.
 */
package com.ixviria.atlassian.confluence.spaceslist.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.ixviria.atlassian.confluence.spaceslist.manager.SpacesListManager;

public class CheckSpaceListManager extends BaseConfluenceCondition{
	private final SpacesListManager spacesListManager;    

	public CheckSpaceListManager(SpacesListManager spacesListManager) {
		this.spacesListManager = spacesListManager;
	}  	
	
	public boolean shouldDisplay(WebInterfaceContext context){

		return spacesListManager.shouldDisplaySpacesForManagers();
		
	}

}
