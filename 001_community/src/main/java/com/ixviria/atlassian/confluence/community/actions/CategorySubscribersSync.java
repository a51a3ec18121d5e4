/*
 * Builds the data for a page that subscribes groups to one community category. It reads the
 * categoryId request parameter and loads that category. It splits the category's comma-separated
 * group list into the current subscribers, then collects the other groups known to the user
 * accessor as candidates. execute must run before the getters, which only return the lists and id
 * it stored and return null before that.
 */
package com.ixviria.atlassian.confluence.community.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.atlassian.user.Group;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CategorySubscribersSync extends AbstractSpaceAction 
{
    private static final long serialVersionUID = 1L;
    
	private final ActiveObjects ao;
    
    List<String> subscribers;
    List<String> currentSubscribers;
    List<String> tmpCurrentSubscribers;
    String categoryId;
    
    public CategorySubscribersSync(ActiveObjects ao)
    {
        this.ao = ao;
    }
    
    public String execute() throws Exception 
    {
        HttpServletRequest request = ServletContextThreadLocal.getRequest();
        this.categoryId = request.getParameter("categoryId");
        // Long.valueOf throws NumberFormatException when categoryId is missing or not numeric, so
        // the action fails before any list is built.
        CommunityCategoryBean category = CommunityCategoryStore.getCategory(this.ao, Long.valueOf(categoryId));
        
		List<Group> groups = userAccessor.getGroupsAsList();
		this.subscribers = new ArrayList<String>();
		
		String categorySubscribers = category.getGroups();
		this.currentSubscribers = new ArrayList<String>();
		List<String> tmpCurrentSubscribers = new ArrayList<String>();
		if (categorySubscribers != null && categorySubscribers != "")
		{
			String[] allSubscribers = StringUtils.splitCommaSeparatedString(categorySubscribers);
			tmpCurrentSubscribers = Arrays.asList(allSubscribers);
		}
		// Blank entries are dropped so that an empty name never counts as a current subscriber.
		for (String reviewer : tmpCurrentSubscribers) 
		{
			if (reviewer.equals("") == false)
				this.currentSubscribers.add(reviewer);	
		}
			
		// A group is offered only when its exact name is not already subscribed, and contains is
		// case-sensitive. For groups a, b and c with a stored value of "b", subscribers becomes
		// [a, c] and currentSubscribers becomes [b].
		for (Group group : groups) 
		{
			String groupName = group.getName();
			if (currentSubscribers != null && currentSubscribers.contains(groupName) == false)
				this.subscribers.add(groupName);			
		}
		
        return "success";
    }

	public List<String> getSubscribers() {
		return subscribers;
	}

	public List<String> getCurrentSubscribers() {
		return currentSubscribers;
	}

	public String getCategoryId() {
		return categoryId;
	}
    
    
}
