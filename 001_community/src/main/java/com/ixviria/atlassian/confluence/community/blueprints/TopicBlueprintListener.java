/*
 * Reacts when a page is created from one of four community blueprints. The listener registers with
 * the event publisher when it is built and unregisters in destroy. For a matching event,
 * onBlueprintCreateEvent picks the blueprint type and the initial status. execute then creates the
 * community topic record, adds the labels from the wizard context and credits the creator as a
 * contributor. It also mails and notifies the members of the category's subscriber groups, sharing
 * a set of handled usernames so that each user is contacted once per page.
 */
package com.ixviria.atlassian.confluence.community.blueprints;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugins.createcontent.api.events.BlueprintPageCreateEvent;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.core.task.MultiQueueTaskManager;
import com.atlassian.core.util.StringUtils;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.ModuleCompleteKey;
import com.atlassian.user.EntityException;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.search.page.Pager;
import com.ixviria.atlassian.confluence.community.mail.MailService;
import com.ixviria.atlassian.confluence.community.mail.MailServiceImpl;
import com.ixviria.atlassian.confluence.community.manager.CommunityManager;
import com.ixviria.atlassian.confluence.community.model.Blueprint;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;
import com.ixviria.atlassian.confluence.community.rest.contributor.CommunityContributorStore;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusBean;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusStore;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicBean;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.DisposableBean;

public class TopicBlueprintListener implements DisposableBean {
	/**
	 * The event's blueprint key is compared against these module keys, so plugin key and module
	 * name must both match for an event to be handled.
	 */
	private static final ModuleCompleteKey COMMUNITY_QUESTION_BLUEPRINT_KEY = new ModuleCompleteKey(
			"com.ixviria.atlassian.confluence.community", "community-question");
	private static final ModuleCompleteKey COMMUNITY_IDEA_BLUEPRINT_KEY = new ModuleCompleteKey(
			"com.ixviria.atlassian.confluence.community", "community-idea");
	private static final ModuleCompleteKey COMMUNITY_DISCUSSION_BLUEPRINT_KEY = new ModuleCompleteKey(
			"com.ixviria.atlassian.confluence.community", "community-discussion");
	private static final ModuleCompleteKey COMMUNITY_ARTICLE_BLUEPRINT_KEY = new ModuleCompleteKey(
			"com.ixviria.atlassian.confluence.community", "community-article");
	private final EventPublisher eventPublisher;
	private final ActiveObjects ao;
	private final LabelManager labelManager;
	private final MultiQueueTaskManager taskManager;
	private final GroupManager groupManager;
	private final CommunityManager communityManager;
	private final UserAccessor userAccessor;
	private final SettingsManager settingsManager;

	public TopicBlueprintListener(EventPublisher eventPublisher, ActiveObjects ao, LabelManager labelManager,
			MultiQueueTaskManager taskManager, GroupManager groupManager,

			CommunityManager communityManager, UserAccessor userAccessor, SettingsManager settingsManager) {
		this.eventPublisher = eventPublisher;
		// Because registration happens in the constructor, events arrive from construction until
		// destroy unregisters the listener.
		eventPublisher.register(this);
		this.ao = ao;
		this.labelManager = labelManager;
		this.taskManager = taskManager;
		this.groupManager = groupManager;
		this.communityManager = communityManager;
		this.userAccessor = userAccessor;
		this.settingsManager = settingsManager;
	}

	@EventListener
	public void onBlueprintCreateEvent(BlueprintPageCreateEvent event) {
		ModuleCompleteKey moduleCompleteKey = event.getBlueprintKey();

		if (COMMUNITY_QUESTION_BLUEPRINT_KEY.equals(moduleCompleteKey)) {
			// Blueprint types without a workflow get -1 as their status id.
			execute(event, Blueprint.QUESTION, -1L);
		} else if (COMMUNITY_DISCUSSION_BLUEPRINT_KEY.equals(moduleCompleteKey)) {
			execute(event, Blueprint.DISCUSSION, -1L);
		} else if (COMMUNITY_IDEA_BLUEPRINT_KEY.equals(moduleCompleteKey)) {
			// Ideas start at the second stored status (index 1); index 0 is the status
			// DisplayIdeaWorkflow shows as rejected. With fewer than two stored statuses, get(1)
			// throws IndexOutOfBoundsException.
			List<IdeaStatusBean> status = IdeaStatusStore.getAllStatus(ao);
			long statusId = status.get(1).getId();
			execute(event, Blueprint.IDEA, statusId);
		} else if (COMMUNITY_ARTICLE_BLUEPRINT_KEY.equals(moduleCompleteKey)) {
			execute(event, Blueprint.ARTICLE, -1L);
		} else {
			// Events from any other blueprint are ignored.
			return;
		}

	}

	private void execute(BlueprintPageCreateEvent event, Blueprint blueprint, long statusId) {
		Page blueprintPage = event.getPage();

		// check that the community topic for this page is not created and avoid
		// duplication
		if (!CommunityTopicStore.isTopicCreated(ao, blueprintPage.getId())) {

			Map<String, Object> context = event.getContext();
			String label = (String) context.get("label");
			String content = (String) context.get("content");
			String category = (String) context.get("category");

			// The wizard context must carry a numeric category. A missing or non-numeric value
			// throws here, before any label or topic is written.
			Long categoryId = Long.valueOf(category);
			/*** ADD Label(s). ***/
			addLabelIfNotBlank(blueprintPage, label);

			CommunityTopicBean communityTopicBean = new CommunityTopicBean(blueprintPage.getId(),
					blueprintPage.getSpaceKey(), blueprintPage.getCreator().getName(), blueprint, ContentTypeEnum.PAGE,
					statusId, categoryId, true);
			CommunityTopicStore.initCommunityTopic(ao, communityTopicBean);
			// The creator is credited with 3 through the contributor store.
			CommunityContributorStore.updateContributor(ao, blueprintPage.getCreator().getName(), 3);

			/*** Notify the subscriber groups of the category. ***/
			Set<String> usersProcessed = new HashSet<String>();
			for (String group : StringUtils.splitCommaSeparatedString(CommunityCategoryStore.getCategory(ao, categoryId).getGroups())) {
				try {
					sendMailNotification(groupManager.getMemberNames(groupManager.getGroup(group)), blueprintPage, blueprint,
							content, usersProcessed);
				} catch (EntityException e) {
					// A failed group lookup only skips that group; the remaining groups are still
					// notified.
					e.printStackTrace();
				}
			}

		}

	}

	private void addLabelIfNotBlank(Labelable blueprintPage, String label) {

		// The label string is split on commas without trimming, so "a,b,a" adds a and b once each,
		// while "a, b" yields "a" and " b".
		if (label != null && !label.isEmpty()) {
			Set<String> labels = new HashSet<String>();
			labels.addAll(Arrays.asList(label.split(",")));
			for (String labelValue : labels) {
				Label newLabel = new Label(labelValue);
				labelManager.addLabel(blueprintPage, newLabel);
			}

		}
	}

	private void sendMailNotification(Pager<String> users, Page page, Blueprint blueprint, String content,
			Set<String> usersProcessed) {

		String type = blueprint.name().toLowerCase();
		String notifObj;

		// The phrase comes from the lower-cased enum name: IDEA gives " suggested an idea",
		// QUESTION gives " asked a question", and ARTICLE falls through to " created an article".
		if (type.equals("question")) {
			notifObj = " asked a " + type;
		} else if (type.equals("idea")) {
			notifObj = " suggested an " + type;
		} else if (type.equals("discussion")) {
			notifObj = " created a " + type;
		} else {
			notifObj = " created an " + type;
		}

		ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();

		// The in-app notification gets the relative path. The mail gets the absolute link built
		// from the configured base URL, followed by a blank line and the wizard content.
		String path = "/pages/viewpage.action?pageId=" + page.getIdAsString();
		String lien = settingsManager.getGlobalSettings().getBaseUrl() + path;

		MailService mailService = new MailServiceImpl(taskManager);
		for (String member : users) {
			// Anyone already handled for this page is skipped, including members reached through
			// an earlier group.
			if (usersProcessed.contains(member)) {
				continue;
			}

			User userTarget = userAccessor.getUserByName(member);

			mailService.sendEmail(mailService.buildEmail(currentUser.getFullName(), userTarget.getEmail(), page.getTitle(),
					lien + "\n\n" + content, null, null));
			communityManager.sendNotification(member, page.getTitle(), type, path, notifObj, content);

			usersProcessed.add(member);
		}

	}

	@Override
	public void destroy() throws Exception {
		eventPublisher.unregister(this);

	}
}
