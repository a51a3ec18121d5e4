/*
 * Collects the people who viewed a community topic for display. execute loads the topic named by
 * the contentId request parameter and walks its set of viewer usernames. For each name that still
 * resolves to a Confluence user, it builds a UserEntity holding the username, full name and
 * profile picture download path. getListUserEntities returns that list once execute has run.
 */
package com.ixviria.atlassian.confluence.community.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.ixviria.atlassian.confluence.community.entities.UserEntity;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicBean;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class TopicViewers extends AbstractSpaceAction
{
    private static final long serialVersionUID = 1L;
    
    private final ActiveObjects ao;
    
    Set<String> viewers;
    List<UserEntity> listUserEntities;
    
    public TopicViewers(ActiveObjects ao)
    {
        this.ao = ao; 
    }
    
    public String execute() throws Exception
    {
        HttpServletRequest request = ServletContextThreadLocal.getRequest();
        String contentId = request.getParameter("contentId");
        
        CommunityTopicBean topic = CommunityTopicStore.getTopic(this.ao, Long.valueOf(contentId));
        this.viewers = topic.getViewers();
        
        this.listUserEntities = new ArrayList<UserEntity>();
        for (String username : viewers) 
        {
        	ConfluenceUser user = this.userAccessor.getUserByName(username);
        	// Usernames with no matching user are skipped silently, so the list can be shorter
        	// than the viewer set, and its order follows the set's iteration order.
        	if (user != null)
        		this.listUserEntities.add(new UserEntity(username, user.getFullName(), this.userAccessor.getUserProfilePicture(user).getDownloadPath()));
		}
        return "success";
    }

	public List<UserEntity> getListUserEntities() {
		return listUserEntities;
	}
    
    
}
