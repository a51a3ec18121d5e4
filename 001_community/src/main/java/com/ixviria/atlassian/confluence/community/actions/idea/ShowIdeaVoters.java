/*
 * Lists the users who voted on a topic. execute loads the topic named by the contentId request
 * parameter and turns each voter name into a UserEntity holding the full name, profile picture
 * path and vote direction. The view reads that list through getListUserEntities.
 */
package com.ixviria.atlassian.confluence.community.actions.idea;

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

public class ShowIdeaVoters extends AbstractSpaceAction {

	private final ActiveObjects ao;

	public ShowIdeaVoters(ActiveObjects ao) {
		super();
		this.ao = ao;
	}

	private static final long serialVersionUID = 1L;
	List<UserEntity> listUserEntities;
	

	@Override
	public String execute() throws Exception {

		HttpServletRequest request = ServletContextThreadLocal.getRequest();
		// contentId must hold a numeric page id, or Long.valueOf throws.
		String contentId = request.getParameter("contentId");
		CommunityTopicBean topic = CommunityTopicStore.getTopic(ao, Long.valueOf(contentId));

		Set<String> votersDown = topic.getVotersDown();
		Set<String> votersUp = topic.getVotersUp();

		// Down voters are added first with -1, then up voters with 1. Names that are blank after
		// trimming, or that resolve to no user, are left out, so the list can be shorter than the
		// two vote sets combined.
		listUserEntities = new ArrayList<UserEntity>();
		for (String username : votersDown) {
			username = username.trim();
			if (!username.isEmpty()) {
				ConfluenceUser user = userAccessor.getUserByName(username);
				if (user != null)
					listUserEntities.add(new UserEntity(username, user.getFullName(),
							userAccessor.getUserProfilePicture(user).getDownloadPath(), -1));

			}

		}

		for (String username : votersUp) {
			username = username.trim();
			if (!username.isEmpty()) {
				ConfluenceUser user = userAccessor.getUserByName(username);
				if (user != null)
					listUserEntities.add(new UserEntity(username, user.getFullName(),
							userAccessor.getUserProfilePicture(user).getDownloadPath(), 1));

			}

		}

		return "success";
	}

	public List<UserEntity> getListUserEntities() {
		return listUserEntities;
	}

}
