/*
 * Loads every community category through the category store when the action runs and always
 * reports success. The list reaches the page through getCategories, which returns null until
 * execute has run.
 */
package com.ixviria.atlassian.confluence.community.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;

import java.util.List;

public class ChangeCategory extends AbstractSpaceAction 
{
    private static final long serialVersionUID = 1L;
    
    private final ActiveObjects ao;
    List<CommunityCategoryBean> categories;
    
    public ChangeCategory(ActiveObjects ao)
    {
        this.ao = ao;
    }
    
    public String execute() throws Exception 
    {
        categories = CommunityCategoryStore.getCategories(ao);
        return "success";
    }

	public List<CommunityCategoryBean> getCategories() 
	{
		return categories;
	}
	
	
    
    
}
