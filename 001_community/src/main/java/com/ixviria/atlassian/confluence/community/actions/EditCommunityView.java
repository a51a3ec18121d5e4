/*
 * Prepares the edit form for one community. It loads the community named by the communityId
 * request parameter, every global space and every group known to the user accessor. Each is
 * exposed through a getter once execute has run; before that the getters return null.
 */
package com.ixviria.atlassian.confluence.community.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.user.Group;
import com.ixviria.atlassian.confluence.community.rest.CommunityBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityStore;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;

public class EditCommunityView extends AbstractSpaceAction 
{
    private static final long serialVersionUID = 1L;
    
	private final ActiveObjects ao;
	CacheControl cacheControl;
	
	CommunityBean community;
	List<Space> spaces;
	List<Group> groups;
    
    public EditCommunityView(ActiveObjects ao)
    {
        this.ao = ao;
        CacheControl cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
    }
    
    public String execute() throws Exception 
    {
        HttpServletRequest request = ServletContextThreadLocal.getRequest();
        String communityId = request.getParameter("communityId");
        
        // Long.valueOf throws NumberFormatException when communityId is absent or not numeric, so
        // no lists are loaded.
        this.community = CommunityStore.getCommunity(this.ao, Long.valueOf(communityId));
        
        // The SpaceType.GLOBAL filter limits the choice to global spaces, so personal spaces are
        // not offered.
        this.spaces = this.spaceManager.getAllSpaces(SpacesQuery.newQuery()
				.withSpaceType(SpaceType.GLOBAL).build());
		this.groups = this.userAccessor.getGroupsAsList();
        return "success";
    }

	public CommunityBean getCommunity() {
		return community;
	}

	public List<Space> getSpaces() {
		return spaces;
	}

	public List<Group> getGroups() {
		return groups;
	}
     
}
