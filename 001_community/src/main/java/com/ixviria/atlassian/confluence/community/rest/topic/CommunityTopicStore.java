/*
 * Stores community topics as ActiveObjects rows keyed to Confluence pages and builds the beans the
 * REST layer returns for them. Writes go through ao.executeInTransaction: creating a topic,
 * bumping view, reply, solved and vote counters, moving a topic between space, category or idea
 * status, and deleting it. Reads pair each row with its live Page, fetched through
 * ContainerManager components, and drop pages that are deleted or that the current user may not
 * view. Points come from per-blueprint weights in CommunityConfigBean, and the current user is
 * read from AuthenticatedUserThreadLocal, so most methods assume a request thread with a user
 * bound.
 */
package com.ixviria.atlassian.confluence.community.rest.topic;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.query.MultiTextFieldQuery;
import com.atlassian.confluence.search.v2.sort.ModifiedSort;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;
import com.ixviria.atlassian.confluence.community.entities.UserEntity;
import com.ixviria.atlassian.confluence.community.manager.CommunityManager;
import com.ixviria.atlassian.confluence.community.model.Blueprint;
import com.ixviria.atlassian.confluence.community.model.CommunityComment;
import com.ixviria.atlassian.confluence.community.model.CommunityTopic;
import com.ixviria.atlassian.confluence.community.rest.CommunityBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityStore;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;
import com.ixviria.atlassian.confluence.community.rest.comment.CommunityCommentStore;
import com.ixviria.atlassian.confluence.community.rest.contributor.CommunityContributorStore;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusBean;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusStore;
import com.google.common.collect.Sets;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless holder of static methods; every call receives the ActiveObjects instance, and page,
 * like, user and permission services are looked up from ContainerManager on each use rather than
 * held in fields.
 */
public class CommunityTopicStore {
	private static final Logger log = LoggerFactory.getLogger(CommunityTopicStore.class);
    /**
     * Creates and saves the topic row for a newly created page; the row returned by the
     * transaction is not handed back to the caller, so callers that need it must read it again,
     * for example with getTopic.
     */
    public static void initCommunityTopic(final ActiveObjects ao, final CommunityTopicBean communityTopicBean) {
    	// Read before entering the transaction so the current user is captured once and can be
    	// used inside the callback.
    	final String username = AuthenticatedUserThreadLocal.getUsername();
        ao.executeInTransaction(new TransactionCallback<CommunityTopic>() {
            @Override
            public CommunityTopic doInTransaction() {
                CommunityTopic communityTopic = ao.create(CommunityTopic.class,new DBParam("CONTENT_ID",communityTopicBean.getContentId()),new DBParam("SPACE_KEY",communityTopicBean.getSpaceKey()));
                communityTopic.setCreatorName(communityTopicBean.getCreatorName());
                communityTopic.setCreationDate(new Date());
                // The creator counts as the first viewer: the view count starts at 1 and the
                // viewers column, set below, holds just the creator's name, matching what
                // updateTopicView would record for one visit.
                communityTopic.setViewsCount(1);
                communityTopic.setVote(0);
                communityTopic.setBlueprint(communityTopicBean.getBlueprint());
                communityTopic.setCommunityContentType(communityTopicBean.getContentType());
                // Viewers is a comma-separated list of usernames; here it holds a single name with
                // no separator.
                communityTopic.setViewers(username);
                communityTopic.setStatusId(communityTopicBean.getStatusId());
                communityTopic.setCategoryId(communityTopicBean.getCategoryId());
                communityTopic.setActive(true);
                // Questions and discussions start at SOLVED 0 and need an accepted answer, raised
                // later by increaseTopicSolved, to count as solved; any other blueprint, such as
                // an idea or article, starts at 1, so it already matches the "solved" filter
                // (SOLVED > 0) in getTopicsByQuery and triggers the accepted-answer lookup in
                // getTopContributors.
                if(communityTopicBean.getBlueprint().equals(Blueprint.DISCUSSION) || communityTopicBean.getBlueprint().equals(Blueprint.QUESTION))
                	communityTopic.setSolved(0);
                else
                	communityTopic.setSolved(1);
                communityTopic.setReplies(0);
                communityTopic.save();
                return communityTopic;
            }
        });
    }
    
    /**
     * Answers whether at least one topic, active or not, has the given idea status; the result
     * depends only on the array being non-empty.
     */
    public static boolean getTopicsByStatusId(ActiveObjects ao, long statusId) {
    	 // limit(2) caps how many rows are fetched, since one match is enough to return true.
    	 CommunityTopic communitiesTopics[]= ao.find(CommunityTopic.class,Query.select().where("STATUS_ID = ?", statusId).limit(2));
    	 if(communitiesTopics.length > 0)
    	 	return true;
    	 return false;
	 }
    
    /**
     * Same existence check as getTopicsByStatusId, applied to the category column; inactive topics
     * count too.
     */
    public static boolean getTopicsByCategoryId(ActiveObjects ao, long categoryId) {
   	 CommunityTopic communitiesTopics[]= ao.find(CommunityTopic.class,Query.select().where("CATEGORY_ID = ?", categoryId).limit(2));
   	 if(communitiesTopics.length > 0)
   	 	return true;
   	 return false;
	 }
    
    /**
     * Returns one page of active topics plus the total count that matches, filtered by blueprint
     * type, reply or solved status, category, and either a single space or the spaces of a
     * community. Each filter combination has its own hard-coded where clause, and each count call
     * and its find call use the same clause and arguments, so total and page agree on which rows
     * match.
     */
    public static TopicsResponse getTopicsByQuery(final ActiveObjects ao, CommunityManager communityManager, String type, String status, String sort, String spacekey, long communityId, long categoryId,int startIndex) {
      	// Page size: rows are fetched with offset(startIndex).limit(12), so a caller pages by
      	// advancing startIndex in steps of 12.
      	int limitResult = 12;
      	String queryMultiSpaces = "";
      	String tmpQuery = "";
      	boolean multiSpace = false;
      	List<String> listSpaces = null;
      	List<CommunityTopicCompleteBean> topics = new ArrayList<CommunityTopicCompleteBean>();		
      	CommunityTopic communitiesTopics[] = null;
      	
      	// communityId -1 means no community filter. Then spacekey either restricts the search to
      	// one space or, when it is the literal string "null", leaves queryMultiSpaces empty so the
      	// all-spaces branch at the bottom runs.
      	if(communityId == -1){
      		// Compared with the string "null" rather than null, so a null spacekey would throw
      		// here; callers pass the text "null" to mean no space.
      		if(!spacekey.equals("null"))
      			queryMultiSpaces ="AND SPACE_KEY = ? ";
      	}else{
      		// The community's space list replaces spacekey entirely; spacekey is not read on the
      		// multi-space path.
      		listSpaces = CommunityStore.getCommunity(ao, communityId).getSpaces();
      		multiSpace = true;
      		// "Multi " is only a non-empty marker so that the check below takes the space-filtered
      		// branches; the multi-space branches build their own space clause and never append
      		// this text.
      		queryMultiSpaces = "Multi ";
      	}
     	      	 
      	// "recent" or a missing sort orders by newest creation date; any other non-empty value
      	// orders by most views.
      	if(sort != null && !sort.isEmpty())
      		if(sort.equals("recent"))
      			tmpQuery="CREATION_DATE DESC";
      		else
      			tmpQuery="VIEWS_COUNT DESC";
      	else
      		tmpQuery="CREATION_DATE DESC";
      	
      	String statusTmpQuery = "";
      	int statusCompare = -1;
      	// Each status maps to one extra clause and one bound value. For example "solved" gives
      	// "AND SOLVED > ? " bound to 0, and "no-replies" gives "AND REPLIES = ? " bound to 0.
      	if(status != null){
      		// Equals is called on the constant's receiver side here, so only the null check above
      		// guards against null status.
      		if(status.equals("solved")){
      			statusTmpQuery = "AND SOLVED > ? ";
      			statusCompare = 0;
      		}else if(status.equals("unresolved")){
      			statusTmpQuery = "AND SOLVED = ? ";
      			statusCompare = 0;
      		}else if(status.equals("has-replies")){
      			statusTmpQuery = "AND REPLIES > ? ";
      			statusCompare = 0;
      		}else if(status.equals("no-replies")){
      			statusTmpQuery = "AND REPLIES = ? ";
      			statusCompare = 0;
      		}else{
      			statusTmpQuery = "AND REPLIES > ? ";
      			statusCompare = -1;
      		}
      	}else{
      		// REPLIES > -1 keeps the clause shape fixed while matching every topic with a reply
      		// count of zero or more, so every branch can bind exactly one status value.
      		statusTmpQuery = "AND REPLIES > ? ";
      		statusCompare = -1;
      	}
      			
      	// Number of rows matching the filter across all pages, before dropping rows whose page
      	// cannot be shown.
      	int total = 0;
      	// Non-empty only for a single named space or a community; otherwise the unfiltered
      	// branches near the end of the method run.
      	if(!queryMultiSpaces.isEmpty()){
      		if(categoryId == -1){
      			if(type != null && !type.isEmpty()) {
      				if(multiSpace){
      					// One OR term per community space, up to five. With more than five spaces
      					// the default case repeats the five-space query, so topics in the sixth
      					// and later spaces are not matched.
      					switch(listSpaces.size()){
	      					// In the multi-space clauses the status filter comes after the space
	      					// terms, so statusCompare is the last bound argument; the placeholder
	      					// order and argument order must stay aligned when editing any of these
	      					// lines.
	      					case 1: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND SPACE_KEY = ? " + statusTmpQuery,type,true,listSpaces.get(0),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND SPACE_KEY = ? " + statusTmpQuery, type,true,listSpaces.get(0),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
	      					break;
	      					case 2: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND (SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,listSpaces.get(0),listSpaces.get(1),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND (SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery, type,true,listSpaces.get(0),listSpaces.get(1),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
	      					break;
	      					case 3: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery, type,true,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
	      					break;
	      					case 4: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery, type,true,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
	      					break;
	      					case 5: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery, type,true,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
	      					break;
	      					// Uses listSpaces.get(0) to get(4) only; see the note on the switch
	      					// above.
	      					default: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery, type,true,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      					}
      				}else{
      					// Here the status clause comes before queryMultiSpaces ("AND SPACE_KEY = ?
      					// "), so statusCompare is bound before spacekey. For example type "IDEA",
      					// status "no-replies", spacekey "DOC" gives "BLUEPRINT = ? AND ACTIVE = ?
      					// AND REPLIES = ? AND SPACE_KEY = ? " with "IDEA", true, 0, "DOC".
      					total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? " + statusTmpQuery + queryMultiSpaces,type,true,statusCompare,spacekey);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? " + statusTmpQuery + queryMultiSpaces, type,true,statusCompare,spacekey).order(tmpQuery).offset(startIndex).limit(limitResult));
      				}
      			}else{
      				if(multiSpace){
      					switch(listSpaces.size()){
      					// Without a type filter the status clause sits before the space terms, so
      					// statusCompare is bound second, right after the active flag.
      					case 1: total = ao.count(CommunityTopic.class,"ACTIVE = ? " + statusTmpQuery + " AND SPACE_KEY = ? ",true,statusCompare,listSpaces.get(0));
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? " + statusTmpQuery + " AND SPACE_KEY = ? ",true,statusCompare,listSpaces.get(0)).order(tmpQuery).offset(startIndex).limit(limitResult));
      					break;
      					case 2: total = ao.count(CommunityTopic.class,"ACTIVE = ? " + statusTmpQuery + " AND (SPACE_KEY = ? OR SPACE_KEY = ?) ",true,statusCompare,listSpaces.get(0),listSpaces.get(1));
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? " + statusTmpQuery + " AND (SPACE_KEY = ? OR SPACE_KEY = ?) ",true,statusCompare,listSpaces.get(0),listSpaces.get(1)).order(tmpQuery).offset(startIndex).limit(limitResult));
      					break;
      					case 3: total = ao.count(CommunityTopic.class,"ACTIVE = ? " + statusTmpQuery + " AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) ",true,statusCompare,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2));
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? " + statusTmpQuery + " AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) ",true,statusCompare,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2)).order(tmpQuery).offset(startIndex).limit(limitResult));
      					break;
      					case 4: total = ao.count(CommunityTopic.class,"ACTIVE = ? " + statusTmpQuery + " AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) ",true,statusCompare,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3));
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? " + statusTmpQuery + " AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) ",true,statusCompare,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3)).order(tmpQuery).offset(startIndex).limit(limitResult));
      					break;
      					case 5: total = ao.count(CommunityTopic.class,"ACTIVE = ? " + statusTmpQuery + " AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) ",true,statusCompare,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4));
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? " + statusTmpQuery + " AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) ",true,statusCompare,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4)).order(tmpQuery).offset(startIndex).limit(limitResult));
      					break;
      					// Same five-space cap as the typed multi-space switch.
      					default: total = ao.count(CommunityTopic.class,"ACTIVE = ? " + statusTmpQuery + " AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) ",true,statusCompare,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4));
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? " + statusTmpQuery + " AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) ",true,statusCompare,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4)).order(tmpQuery).offset(startIndex).limit(limitResult));
      					}
      				}else{
      					// Single-space, untyped: binds true, statusCompare, spacekey in that order
      					// to match the clause.
      					total = ao.count(CommunityTopic.class,"ACTIVE = ? " + statusTmpQuery + queryMultiSpaces,true,statusCompare,spacekey);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? " + statusTmpQuery + queryMultiSpaces,true,statusCompare,spacekey).order(tmpQuery).offset(startIndex).limit(limitResult));
      				}
      			}
      		}else{
      			if(type != null && !type.isEmpty()) {
      				if(multiSpace){
      					switch(listSpaces.size()){
	      					// With a category the clause gains CATEGORY_ID, bound right after the
	      					// active flag and before the space keys; statusCompare stays last.
	      					case 1: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND SPACE_KEY = ? " + statusTmpQuery,type,true,categoryId,listSpaces.get(0),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND SPACE_KEY = ? " + statusTmpQuery, type,true,categoryId,listSpaces.get(0),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
	      					break;
	      					case 2: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,categoryId,listSpaces.get(0),listSpaces.get(1),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,categoryId,listSpaces.get(0),listSpaces.get(1),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
	      					break;
	      					case 3: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
	      					break;
	      					case 4: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
	      					break;
	      					case 5: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
	      					break;
	      					default: total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare);
	      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) " + statusTmpQuery,type,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      					}
      				}else{
      					// Category plus single space: arguments run type, true, categoryId,
      					// statusCompare, spacekey.
      					total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? " + statusTmpQuery + queryMultiSpaces,type,true,categoryId,statusCompare,spacekey);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? " + statusTmpQuery + queryMultiSpaces, type,true,categoryId,statusCompare,spacekey).order(tmpQuery).offset(startIndex).limit(limitResult));
      				}
      			}else{
      				if(multiSpace){
      					switch(listSpaces.size()){
      					// Untyped category clauses with several spaces again put the status filter
      					// last, so statusCompare is the final argument.
      					case 1: total = ao.count(CommunityTopic.class,"ACTIVE = ? AND CATEGORY_ID = ? AND SPACE_KEY = ? "  + statusTmpQuery,true,categoryId,listSpaces.get(0),statusCompare);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? AND CATEGORY_ID = ? AND SPACE_KEY = ? "  + statusTmpQuery,true,categoryId,listSpaces.get(0),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      					break;
      					case 2: total = ao.count(CommunityTopic.class,"ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery,true,categoryId,listSpaces.get(0),listSpaces.get(1),statusCompare);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery,true,categoryId,listSpaces.get(0),listSpaces.get(1),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      					break;
      					case 3: total = ao.count(CommunityTopic.class,"ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),statusCompare);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      					break;
      					case 4: total = ao.count(CommunityTopic.class,"ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),statusCompare);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      					break;
      					case 5: total = ao.count(CommunityTopic.class,"ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      					break;
      					default: total = ao.count(CommunityTopic.class,"ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? AND CATEGORY_ID = ? AND (SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ? OR SPACE_KEY = ?) "  + statusTmpQuery,true,categoryId,listSpaces.get(0),listSpaces.get(1),listSpaces.get(2),listSpaces.get(3),listSpaces.get(4),statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      					}
      				}else{
      					// Untyped category in a single space: true, categoryId, statusCompare,
      					// spacekey.
      					total = ao.count(CommunityTopic.class,"ACTIVE = ? AND CATEGORY_ID = ? " + statusTmpQuery + queryMultiSpaces,true,categoryId,statusCompare,spacekey);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? AND CATEGORY_ID = ? " + statusTmpQuery + queryMultiSpaces,true,categoryId,statusCompare,spacekey).order(tmpQuery).offset(startIndex).limit(limitResult));
      				}
      			}
      		}
      	}else{
      		// Reached when no space filter applies; the nested if/else without braces pairs each
      		// type check with the category test above it.
      		if(categoryId == -1)	
      			if(type != null && !type.isEmpty()){
      				total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? " + statusTmpQuery,type,true,statusCompare);
      				communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? " + statusTmpQuery, type,true,statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      			}else{
      				total = ao.count(CommunityTopic.class,"ACTIVE = ? " + statusTmpQuery,true,statusCompare);
      				communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? " + statusTmpQuery,true,statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      			}else
      				if(type != null && !type.isEmpty()){
      					total = ao.count(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? " + statusTmpQuery,type,true,categoryId,statusCompare);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("BLUEPRINT = ? AND ACTIVE = ? AND CATEGORY_ID = ? " + statusTmpQuery,type,true,categoryId,statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      				}else{
      					total = ao.count(CommunityTopic.class,"ACTIVE = ? AND CATEGORY_ID = ? " + statusTmpQuery,true,categoryId,statusCompare);
      					communitiesTopics= ao.find(CommunityTopic.class,Query.select().where("ACTIVE = ? AND CATEGORY_ID = ? " + statusTmpQuery,true,categoryId,statusCompare).order(tmpQuery).offset(startIndex).limit(limitResult));
      				}
      	}
      	// Counts rows on this page that buildCompleteTopic rejects, so the reported total can be
      	// lowered by that many.
      	int count=0;
      	// Loaded once and reused for every topic so each bean can list the communities whose
      	// spaces hold the topic.
      	List<CommunityBean> communitiesBeans = CommunityStore.getCommunities(ao);
      	
      	// Rows whose page is deleted or not viewable by the current user come back null and are
      	// left out of the page.
      	for (CommunityTopic topic : communitiesTopics){
      		CommunityTopicCompleteBean bean = buildCompleteTopic(ao, topic, communitiesBeans,communityManager);
      		if(bean != null)
      			topics.add(bean);
      		else
      			count++;
      	}

      	// Only rejects found on the current page are subtracted; with total 30 and 2 hidden rows
      	// among these 12 the response reports 28, while hidden rows on other pages still count.
      	// The flag from CommunityStore.isCommunityEnabled travels with the results.
      	return new TopicsResponse(topics,total - count,CommunityStore.isCommunityEnabled(ao));
    }
    
    /**
     * Lists every topic row in the space, active or not, as a CommunityTopicBean built for the
     * current user; permissions and page deletion are not checked here.
     */
    public static List<CommunityTopicBean> getTopicsBySpaceKey(ActiveObjects ao, String spaceKey) {
    	CommunityTopic[] communitiesTopics = ao.find(CommunityTopic.class,"SPACE_KEY = ?", spaceKey);
        List<CommunityTopicBean> communitiesTopicsBean = new ArrayList<CommunityTopicBean>();
        for (CommunityTopic topic : communitiesTopics){
        	CommunityTopicBean bean = buildTopic(ao, topic);
        	communitiesTopicsBean.add(bean);
        }
        return communitiesTopicsBean;
    }
    
    /**
     * Builds the full card for one topic or returns null when the page is deleted or the current
     * user lacks VIEW permission; getTopicsByQuery relies on that null to skip and uncount the
     * row.
     */
    private static CommunityTopicCompleteBean buildCompleteTopic(ActiveObjects ao, CommunityTopic topic, List<CommunityBean> communitiesBeans, CommunityManager communityManager){
    	PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
    	LikeManager likeManager = (LikeManager) ContainerManager.getComponent("likeManager");
    	UserAccessor userAccessor = (UserAccessor)ContainerManager.getComponent("userAccessor");
    	PermissionManager permissionManager = (PermissionManager) ContainerManager.getComponent("permissionManager");
    	
    	// The topic's content id is used as the page id; a row whose page no longer exists would
    	// make page null here.
    	Page page = pageManager.getPage(topic.getContentId());
    	
    	// Deleted pages are checked first, and the permission test uses the user bound to the
    	// current request thread.
    	if(!page.isDeleted() && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)){
	    	List<String> labels = new ArrayList<String>();
	    	List<String> excludeLabels = new ArrayList<String>();
	    	// The four blueprint marker labels are filtered out so only user-facing labels reach
	    	// the card.
	    	excludeLabels.add("community-question");
	    	excludeLabels.add("community-discussion");
	    	excludeLabels.add("community-idea");
	    	excludeLabels.add("community-article");
	    	for(Label label : page.getLabels())
	    		if(!excludeLabels.contains(label.getName()))
	    			labels.add(label.getName());
	        int likesCount = likeManager.getLikes(page).size();
	        
	        List<CommunityBean> communities = new ArrayList<CommunityBean>();
	        // Fallback shown when no configured community lists this topic's space, so every card
	        // carries at least one community.
	        CommunityBean communityCorporate = new CommunityBean("Corporate","", "#333333", null, null);
	
			for(CommunityBean communityBean : communitiesBeans)
				if(communityBean.getSpaces().contains(topic.getSpaceKey()))
					communities.add(communityBean);
			
			// A topic whose space belongs to two communities gets both beans; the fallback is
			// added only when none matched.
			if(communities.size() == 0)
				communities.add(communityCorporate);
			
	        String contentText = page.getBodyAsStringWithoutMarkup();
	        
	        // The plain-text body is capped at its first 180 characters; a 500-character body
	        // yields a 180-character excerpt, while a 120-character one is kept whole. The body is
	        // fetched again for each of these calls.
	        if(page.getBodyAsStringWithoutMarkup().length() > 180)
	        	contentText = page.getBodyAsStringWithoutMarkup().substring(0, 180);
	        
	        // The username comes from the topic row, while the full name and avatar path come from
	        // the page's creator.
	        UserEntity creator = new UserEntity(topic.getCreatorName(), page.getCreator().getFullName(), userAccessor.getUserProfilePicture(page.getCreator()).getDownloadPath());
	        boolean solved = false;
	        
	        // Solved state is taken from the comment store for the page, not from the row's SOLVED
	        // counter used by the query filter.
	        solved = CommunityCommentStore.isTopicResolved(ao, page.getId());
	        
			IdeaStatusBean status = null;
			// Only ideas carry a workflow status; for other blueprints status stays null in the
			// bean.
			if(topic.getBlueprint().compareTo(Blueprint.IDEA) == 0)
				status = IdeaStatusStore.getStatus(ao, topic.getStatusId());
			
			// Looked up for every blueprint using the stored category id.
			CommunityCategoryBean category = CommunityCategoryStore.getCategory(ao, topic.getCategoryId());
			
			return new CommunityTopicCompleteBean(topic.getContentId(), topic.getSpaceKey(), communities, creator, page.getDisplayTitle(), 
		    		contentText, likesCount, page.getComments().size(), topic.getViewsCount(), 
		    		topic.getBlueprint().toString().toLowerCase(), topic.getVote(), solved, communityManager.getFormattedDate(page.getCreationDate()),labels, status, category);
    	}else
    		return null;
    }
    
    /**
     * Builds the per-user view of one topic: viewer and voter sets parsed from comma-separated
     * columns, plus flags telling whether the current user created the page or has voted up or
     * down.
     */
    private static CommunityTopicBean buildTopic(ActiveObjects ao, CommunityTopic topic){
    	PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
    	Page page = pageManager.getPage(topic.getContentId());
        String username = AuthenticatedUserThreadLocal.getUsername();
    	// Compares the page creator's username with the current thread's username, so the flag is
    	// relative to whoever makes the request.
    	boolean isCreator = page.getCreator().getName().equals(username);
    	Set<String> viewers = new HashSet<String>();
    	// A null column becomes an empty set; otherwise duplicate names in the stored string
    	// collapse into one entry.
    	if(topic.getViewers() != null)
    		viewers = Sets.newHashSet(StringUtils.splitCommaSeparatedString(topic.getViewers()));
    	
    	Set<String> votersUp = new HashSet<String>();
    	boolean currentUserVoteUp=false; 
    	if(topic.getVotersUp() != null)
    		votersUp = Sets.newHashSet(StringUtils.splitCommaSeparatedString(topic.getVotersUp()));
    	
    	// The two vote flags are computed independently, so both are true if the username appears
    	// in both stored lists.
    	if(votersUp.contains(username))
    		currentUserVoteUp=true;
    	
    	Set<String> votersDown = new HashSet<String>();
    	boolean currentUserVoteDown=false; 
    	if(topic.getVotersDown() != null)
    		votersDown = Sets.newHashSet(StringUtils.splitCommaSeparatedString(topic.getVotersDown()));
    	
    	if(votersDown.contains(username))
    		currentUserVoteDown=true;
    	
    	// As in the full card, solved is derived from the page's comments rather than the SOLVED
    	// column.
    	boolean solved = CommunityCommentStore.isTopicResolved(ao, page.getId());
       	return new CommunityTopicBean(topic.getContentId(), topic.getSpaceKey(), topic.getBlueprint(), topic.getViewsCount(), topic.getCommunityContentType(),
    			topic.getVote(), solved, viewers, topic.getStatusId(), topic.getCategoryId(), topic.getCreatorName(), isCreator, votersUp, votersDown, currentUserVoteUp, currentUserVoteDown);
    }
    
    /**
     * Minimal card with id, space key and title, built straight from a page id for search hits
     * that may have no topic row; null when the page is deleted or not viewable.
     */
    private static CommunityTopicCompleteBean buildCompleteTopic(ActiveObjects ao, long id){
    	PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
    	PermissionManager permissionManager = (PermissionManager) ContainerManager.getComponent("permissionManager");
    	
    	Page page = pageManager.getPage(id);
    	if(!page.isDeleted() && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page))
			return new CommunityTopicCompleteBean(id, page.getSpaceKey(), page.getDisplayTitle());
		else
			return null;
    }
    
    /**
     * Loads the row by primary key and builds the per-user bean; there is no existence check
     * before buildTopic reads it.
     */
    public static CommunityTopicBean getTopic(ActiveObjects ao, Long id) {
    	CommunityTopic topic = ao.get(CommunityTopic.class, id);
       	return buildTopic(ao, topic);
    }
    
    /**
     * Existence test on the CONTENT_ID column; the update methods below call it first, then load
     * the row with ao.get using the same id.
     */
    public static boolean isTopicCreated(ActiveObjects ao, Long id){
        final CommunityTopic[] topicFound = ao.find(CommunityTopic.class,"CONTENT_ID = ?", id);
        if(topicFound.length > 0)
            return true;
        return false;
    }
    
    /**
     * Records one visit: the view count always grows by one, while the viewers list only gains a
     * name it does not already hold.
     */
    public static void updateTopicView(final ActiveObjects ao,final Long id,final String username) {
    	// Nothing is written for page ids that have no topic row.
    	if(isTopicCreated(ao, id))
			ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					CommunityTopic topic = ao.get(CommunityTopic.class, id);
					// Read and write happen in one transaction, but concurrent visits can still
					// read the same count; the increment is a plain read-modify-write on the
					// entity.
					int tmpViewCount = topic.getViewsCount();
					topic.setViewsCount(tmpViewCount +1 );
					Set<String> viewersList = new HashSet<String>();
			    	if(topic.getViewers() != null)
			    		viewersList = Sets.newHashSet(StringUtils.splitCommaSeparatedString(topic.getViewers()));
			    	
			    	// Repeat visits keep the set unchanged. With viewers "alice,bob" and bob
			    	// visiting again, the count goes up by one and the list still has two names,
			    	// possibly in a different order since a HashSet does not preserve order.
			    	viewersList.add(username);
			    	// Written back as one comma-separated string, the same form buildTopic splits.
			    	topic.setViewers(StringUtils.createCommaSeperatedString(viewersList));
					topic.save();
					return null;
				}
			});
    }
    
    /**
     * Moves a topic to another space; only the row's SPACE_KEY changes, which later changes which
     * communities and space filters match it.
     */
    public static void updateTopicSpaceKey(ActiveObjects ao,final Long id,final String spaceKey) {
    	if(isTopicCreated(ao, id))
			ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					CommunityTopic topic = ao.get(CommunityTopic.class, id);
					topic.setSpaceKey(spaceKey);
					topic.save();
					return null;
				}
			});
    }
    
    /**
     * Reassigns the category id on an existing row; missing rows are ignored.
     */
    public static void updateTopicCategory(ActiveObjects ao,final Long id,final long categoryId) {
    	if(isTopicCreated(ao, id))
			ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					CommunityTopic topic = ao.get(CommunityTopic.class, id);
					topic.setCategoryId(categoryId);
					topic.save();
					return null;
				}
			});
    }
    
    /**
     * Activates or deactivates a topic and adjusts its creator's contributor points by points in
     * the same transaction, so the score and the flag change together.
     */
    public static void updateTopicState(final ActiveObjects ao,final Long id,final boolean active,final int points) {
    	if(isTopicCreated(ao, id))
			ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					CommunityTopic topic = ao.get(CommunityTopic.class, id);
					// points is applied as given; the caller chooses its sign to add or remove
					// credit.
					CommunityContributorStore.updateContributor(ao, topic.getCreatorName(), points);
					topic.setActive(active);
					topic.save();
					return null;
				}
			});
    }
    
    /**
     * Increments the reply counter that the "has-replies" and "no-replies" filters read.
     */
    public static void addTopicComment(ActiveObjects ao,final Long id) {
    	if(isTopicCreated(ao, id))
			ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					CommunityTopic topic = ao.get(CommunityTopic.class, id);
					topic.setReplies(topic.getReplies() + 1);
					topic.save();
					return null;
				}
			});
    }
    
    /**
     * Decrements the reply counter by one; no lower bound is applied here.
     */
    public static void decreaseTopicComment(ActiveObjects ao,final Long id) {
    	if(isTopicCreated(ao, id))
			ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					CommunityTopic topic = ao.get(CommunityTopic.class, id);
					topic.setReplies(topic.getReplies() - 1);
					topic.save();
					return null;
				}
			});
    }
    
    /**
     * Removes one reply and one solved mark together, for a reply that had been counted toward the
     * topic's solved state.
     */
    public static void decreaseTopicCommentAndSolved(ActiveObjects ao,final Long id) {
    	if(isTopicCreated(ao, id))
			ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					CommunityTopic topic = ao.get(CommunityTopic.class, id);
					topic.setReplies(topic.getReplies() - 1);
					topic.setSolved(topic.getSolved() - 1);
					topic.save();
					return null;
				}
			});
    }
    
    /**
     * Raises the SOLVED counter; a question or discussion created at 0 matches the "solved" filter
     * once this has run at least once.
     */
    public static void increaseTopicSolved(ActiveObjects ao,final Long id) {
    	if(isTopicCreated(ao, id))
			ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					CommunityTopic topic = ao.get(CommunityTopic.class, id);
					topic.setSolved(topic.getSolved() + 1);
					topic.save();
					return null;
				}
			});
    }
    
    /**
     * Applies a vote delta and replaces both voter lists with the strings given by the caller.
     */
    public static void updateTopicVote(ActiveObjects ao,final Long id,final String username,final int vote,final String votersUp,final String votersDown) {
    	if(isTopicCreated(ao, id))
			ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					CommunityTopic topic = ao.get(CommunityTopic.class, id);
					// vote is added to the running total, so a caller passes +1, -1, or a larger
					// delta when a user switches sides.
					topic.setVote(topic.getVote() + vote);
					// The voter columns are overwritten, not merged; the caller must send the
					// complete comma-separated lists.
					topic.setVotersUp(votersUp);
					topic.setVotersDown(votersDown);
					topic.save();
					return null;
				}
			});
    }
    
    /**
     * Advances an idea to the status IdeaStatusStore reports as following currentStatus and
     * returns that status.
     */
    public static IdeaStatusBean nextTopicStatus(ActiveObjects ao,final Long id,final long currentStatus) {
    	final IdeaStatusBean nextStatus = IdeaStatusStore.getNextStatusId(ao, currentStatus);
    	// A null next status, such as at the end of the workflow, leaves the row untouched and
    	// null is returned to the caller.
    	if(nextStatus != null)
			ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					CommunityTopic topic = ao.get(CommunityTopic.class, id);
					topic.setStatusId(nextStatus.getId());
					topic.save();
					return null;
				}
			});
    	
    	// Returned whether or not a write happened, so callers can read a null as "no transition".
    	return nextStatus;
    }
    
    /**
     * Mirror of nextTopicStatus stepping backward; null means no earlier status and nothing is
     * written.
     */
    public static IdeaStatusBean previousTopicStatus(ActiveObjects ao,final Long id,final long currentStatus) {
    	final IdeaStatusBean previousStatus = IdeaStatusStore.getPreviousStatusId(ao, currentStatus);
    	if(previousStatus != null)
    		ao.executeInTransaction(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					CommunityTopic topic = ao.get(CommunityTopic.class, id);
					topic.setStatusId(previousStatus.getId());
					topic.save();
					return null;
				}
			});
    	
    	return previousStatus;
    }
    
    /**
     * Moves an idea to the first status returned by IdeaStatusStore.getAllStatus and returns the
     * status looked up by id 1.
     */
    public static IdeaStatusBean rejectTopicStatus(ActiveObjects ao,final Long id,final long currentStatus) {
    	// The returned bean is fetched by id 1, while the stored id below comes from the first
    	// entry of getAllStatus; the two describe the same status only when that first entry has
    	// id 1.
    	final IdeaStatusBean rejectStatus = IdeaStatusStore.getStatus(ao, 1L);
    	ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				CommunityTopic topic = ao.get(CommunityTopic.class, id);
				// getAllStatus must return at least one status, or get(0) throws inside the
				// transaction.
				topic.setStatusId(IdeaStatusStore.getAllStatus(ao).get(0).getId());
				topic.save();
				return null;
			}
		});
    	return rejectStatus;
    }
    
    /**
     * Deletes the row by primary key; an unknown id makes the transaction a no-op.
     */
    public static void deleteCommunityTopic(final ActiveObjects ao,final Long id) {    
    	ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				CommunityTopic topic = ao.get(CommunityTopic.class, id);
				if(topic != null){
					// The creator loses 3 contributor points in the same transaction as the
					// delete.
					CommunityContributorStore.updateContributor(ao, topic.getCreatorName(), -3);
					ao.delete(topic);
				}
				return null;
			}
		});
    }
    
    /**
     * Builds the dashboard numbers: site-wide counts of active topics per blueprint, and the
     * current user's own counts and points.
     */
    public static TopicStatsBean getTopicStats(ActiveObjects ao, CommunityConfigBean configBean){
    	UserAccessor userAccessor = (UserAccessor)ContainerManager.getComponent("userAccessor");
    	User user = AuthenticatedUserThreadLocal.get();
    	// Blueprints are matched by their stored names as strings, so these literals must equal
    	// the values written when the rows were created.
    	CommunityTopic questions[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ?", "QUESTION",true);		
    	CommunityTopic discussions[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ?", "DISCUSSION",true);		
    	CommunityTopic ideas[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ?", "IDEA",true);		
    	CommunityTopic articles[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND ACTIVE = ?", "ARTICLE",true);
    	// The user's own counts are restricted to active topics, so deactivated topics earn no
    	// points here.
    	CommunityTopic myQuestions[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND CREATOR_NAME = ? AND ACTIVE = ?", "QUESTION",user.getName(),true);		
    	CommunityTopic myDiscussions[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND CREATOR_NAME = ? AND ACTIVE = ?", "DISCUSSION",user.getName(),true);		
    	CommunityTopic myIdeas[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND CREATOR_NAME = ? AND ACTIVE = ?", "IDEA",user.getName(),true);		
    	CommunityTopic myArticles[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND CREATOR_NAME = ? AND ACTIVE = ?", "ARTICLE",user.getName(),true);
    	// Accepted answers are comments by the user whose SOLVED flag is true, from the comment
    	// entity rather than the topic rows.
    	CommunityComment myAcceptedAnswers[] = ao.find(CommunityComment.class,"SOLVED = ? AND CREATOR_NAME = ?",true,user.getName());
    	
    	int nQ = configBean.getQuestionPts();
    	int nD = configBean.getDiscussionPts();
    	int nI = configBean.getIdeaPts();
    	int nA = configBean.getArticlePts();
    	int nAcc = configBean.getAcceptedAnswerPts();
    	
    	int mQ = myQuestions.length;
    	int mD = myDiscussions.length;
    	int mI = myIdeas.length;
    	int mA = myArticles.length;
    	int mAccepted = myAcceptedAnswers.length;
    	
    	// Weighted sum of the user's contributions; with questionPts 5, acceptedAnswerPts 10, two
    	// questions and one accepted answer and nothing else, points is 5*2 + 10*1 = 20.
    	int points = nQ * mQ + nD * mD + nI * mI + nA * mA + nAcc * mAccepted ;

    	UserEntity userEntity = new UserEntity(user.getName(), user.getFullName(),
    			userAccessor.getUserProfilePicture(user).getDownloadPath(), points,
    			mQ, mD, mI, mA, mAccepted);
    	
    	// The four blueprint totals are for the whole site, while the user entity carries the
    	// personal figures.
    	return new TopicStatsBean(userEntity,questions.length,discussions.length,ideas.length,articles.length);
    }
    
    /**
     * Returns the named user's active-topic counts and accepted-answer count without computing
     * points or loading profile details.
     */
    public static UserEntity getTopicStatsByUser(ActiveObjects ao, String username){
    	 
    	CommunityTopic myQuestions[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND CREATOR_NAME = ? AND ACTIVE = ?", "QUESTION",username,true);		
    	CommunityTopic myDiscussions[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND CREATOR_NAME = ? AND ACTIVE = ?", "DISCUSSION",username,true);		
    	CommunityTopic myIdeas[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND CREATOR_NAME = ? AND ACTIVE = ?", "IDEA",username,true);		
    	CommunityTopic myArticles[] = ao.find(CommunityTopic.class,"BLUEPRINT = ? AND CREATOR_NAME = ? AND ACTIVE = ?", "ARTICLE",username,true);
    	CommunityComment myAcceptedAnswers[] = ao.find(CommunityComment.class,"SOLVED = ? AND CREATOR_NAME = ?",true,username);
    	
    	// Counts only; points and profile data are left unset by this constructor.
    	return new UserEntity(username, myQuestions.length,myDiscussions.length,myIdeas.length,myArticles.length, myAcceptedAnswers.length);
    }
    
    /**
     * Finds up to 20 pages carrying the label whose title or body match the text, newest modified
     * first, and returns them as minimal cards the current user can view.
     */
    public static List<CommunityTopicCompleteBean> searchRelatedTopics(ActiveObjects ao, SearchManager searchManager, String label, String text, boolean conf8){
    	
        // Both conditions must hold: the label must be present and the text must match title or
        // contentBody.
        SearchQuery query = BooleanQuery.andQuery(
        		new LabelQuery(label),
        		new MultiTextFieldQuery(text, "title", "contentBody")
        );
        
        // Results are ordered by last modification, most recent first, and start at offset 0.
        ModifiedSort sort = new ModifiedSort(SearchSort.Order.DESCENDING);
        int startOffset = 0;
        int maxResults = 20;
        
        // ContentSearch is built by reflection because the constructor differs between the two
        // supported Confluence lines: four parameters when conf8 is true, five otherwise.
        int constructorNumber = 5;
        
        if(conf8)
            constructorNumber = 4;
        
        SearchResults searchResults = null;
        Constructor<?>[] declaredConstructors = ContentSearch.class.getDeclaredConstructors();
        Constructor<?> contentSearchConstructor = null;
        // The first declared constructor with the wanted parameter count is taken; if none has
        // that count, contentSearchConstructor stays null and newInstance fails.
        for(Constructor<?> constructor : declaredConstructors) {
          Class<?>[] parameterTypes = constructor.getParameterTypes();
          if(parameterTypes.length == constructorNumber) {
        	  contentSearchConstructor = constructor;
            break;
          }
        }
       
        try {
        	ContentSearch search;
        	// The four-argument form takes query, sort, offset and limit; the five-argument form
        	// takes null as its third argument, between the sort and the offset.
        	if(conf8)
            	search = (ContentSearch) contentSearchConstructor.newInstance(query, sort, startOffset, maxResults);
        	else 
        		search = (ContentSearch) contentSearchConstructor.newInstance(query, sort, null,startOffset, maxResults);
	        
	        searchResults = searchManager.search(search);
			
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | InvalidSearchException e) {
			// Reflection and search failures are rethrown unchecked, so the REST call fails
			// instead of returning partial results.
			throw new RuntimeException(e);
		}
        
        // Hits become entities and each id is used as a page id; hits whose page is deleted or not
        // viewable are dropped, so fewer than 20 cards may come back.
        List<Searchable> searchResultsEntities = searchManager.convertToEntities(searchResults, null);
        List<CommunityTopicCompleteBean> results = new ArrayList<CommunityTopicCompleteBean>();
        for(Searchable searchResult : searchResultsEntities){
        	CommunityTopicCompleteBean result = buildCompleteTopic(ao, searchResult.getId());
        	if(result != null)
        		results.add(result);
        }
        
        return results;
    }
    
    
    /**
     * Ranks contributors over every topic row by weighted points and returns up to topContrMax of
     * them with full profile data.
     */
    public static List<UserEntity> getTopContributors(ActiveObjects ao, CommunityConfigBean configBean){

        int max = configBean.getTopContrMax();
        UserAccessor userAccessor = (UserAccessor)ContainerManager.getComponent("userAccessor");
        // Query.select() has no where clause, so inactive topics are counted here, unlike in
        // getTopicStats.
        CommunityTopic[] communitiesTopics= ao.find(CommunityTopic.class,Query.select());		
        Map<String, UserEntity> mapAllContributors = new HashMap<String, UserEntity>();
        
        for(CommunityTopic topic : communitiesTopics){
        	String username = topic.getCreatorName();
        	UserEntity userEntity = mapAllContributors.get(username);
        	// The first topic by a user creates the entity with one count set; later topics
        	// increment the matching counter on the same object.
        	if(userEntity != null){
        		// Any blueprint other than question, discussion or idea is counted as an article.
        		if(topic.getBlueprint().equals(Blueprint.QUESTION))
        			userEntity.setNbQuestions(userEntity.getNbQuestions() + 1 );
        		else if(topic.getBlueprint().equals(Blueprint.DISCUSSION))
        			userEntity.setNbDiscussions(userEntity.getNbDiscussions() + 1 );
        		else if(topic.getBlueprint().equals(Blueprint.IDEA))
        			userEntity.setNbIdeas(userEntity.getNbIdeas() + 1 );
        		else
        			userEntity.setNbArticles(userEntity.getNbArticles() + 1 );
        			
        		mapAllContributors.put(username, userEntity);
        		
        	}else{
        		// Each new entity starts with a single 1 in the slot for this topic's blueprint
        		// and zeros elsewhere.
        		if(topic.getBlueprint().equals(Blueprint.QUESTION))
        			mapAllContributors.put(username, new UserEntity(username, 1, 0, 0, 0, 0));
        		else if(topic.getBlueprint().equals(Blueprint.DISCUSSION))
        			mapAllContributors.put(username, new UserEntity(username, 0, 1, 0, 0, 0));
        		else if(topic.getBlueprint().equals(Blueprint.IDEA))
        			mapAllContributors.put(username, new UserEntity(username, 0, 0, 1, 0, 0));
        		else
        			mapAllContributors.put(username, new UserEntity(username, 0, 0, 0, 1, 0));
        	}
        	
        	// Only topics with a positive SOLVED counter are checked for accepted answers; ideas
        	// and articles start at 1, so their pages are checked too.
        	if(topic.getSolved() > 0){
        		// Each solved comment credits its own author, who may not have created any topic.
        		CommunityComment solvedComments[] = CommunityCommentStore.getSolvedCommentsForPage(ao, topic.getContentId());
        		for(CommunityComment comment : solvedComments){
        			// Comment authors not yet seen get an entity with only one accepted answer,
        			// and can still rank by that alone.
        			UserEntity userEntityForComment = mapAllContributors.get(comment.getCreatorName());
        			if(userEntityForComment != null){
		        		userEntityForComment.setNbAcceptedAnswers(userEntityForComment.getNbAcceptedAnswers() + 1 );
		        		mapAllContributors.put(comment.getCreatorName(), userEntityForComment);
        			}else
		        		mapAllContributors.put(comment.getCreatorName(), new UserEntity(comment.getCreatorName(), 0, 0, 0, 0, 1));
        		}
        	}
        }
        
        // Same weights as getTopicStats, so a user's score matches across both views when all of
        // their topics are active.
        int nQ = configBean.getQuestionPts();
    	int nD = configBean.getDiscussionPts();
    	int nI = configBean.getIdeaPts();
    	int nA = configBean.getArticlePts();
    	int nAcc = configBean.getAcceptedAnswerPts();
    	
    	Map<String, Integer> mapUserPts = new HashMap<String, Integer>();
    	
    	for(UserEntity userEntity : mapAllContributors.values()){

    		// For example with weights 5, 3, 2, 10 and 15, a user with 1 question, 2 discussions
    		// and 1 accepted answer scores 5 + 6 + 15 = 26.
    		int pts = nQ * userEntity.getNbQuestions() + nD * userEntity.getNbDiscussions() + nI * userEntity.getNbIdeas() 
    				+ nA * userEntity.getNbArticles() + nAcc * userEntity.getNbAcceptedAnswers() ;     
	    	//update the result
    		mapUserPts.put(userEntity.getName(),pts);
    	}
    	
    	List<UserEntity> result = new ArrayList<UserEntity>();
    	
    	// Replaces the map with an insertion-ordered copy, so the loop below walks users from
    	// highest to lowest score.
    	mapUserPts = sortByValue(mapUserPts);
    	
    	int i=0;
    	// Walks the sorted users and stops once max entries have been added.
    	for(String username : mapUserPts.keySet()){
    		// i counts only added users, so a max of 0 returns an empty list, while a negative max
    		// never matches and every resolvable user is returned.
    		if(max == i)
    			break;
    		
    		// Usernames that no longer resolve to a user are skipped without using up a slot.
    		User user = userAccessor.getUserByName(username);
    		if (user == null)
    			continue;
    		UserEntity userEntity = mapAllContributors.get(username);
    		result.add(new UserEntity(username, user.getFullName(),
        			userAccessor.getUserProfilePicture(user).getDownloadPath(),mapUserPts.get(username),
            			userEntity.getNbQuestions(), userEntity.getNbDiscussions(), userEntity.getNbIdeas(), 
            			userEntity.getNbArticles(), userEntity.getNbAcceptedAnswers()));
    		// Incremented only after a successful add; skipped users do not advance the counter.
    		i++;
    	}
        return result;
    }
    
    /**
     * Returns a new map with the same entries ordered by descending value; the input map is left
     * unchanged.
     */
    public static <K extends Comparable,V extends Comparable> Map<K,V> sortByValue(Map<K,V> map){
        List<Map.Entry<K,V>> entries = new LinkedList<Map.Entry<K,V>>(map.entrySet());
     
        // Collections.sort is stable, so entries with equal values keep the relative order in
        // which the source map iterated them; for a HashMap that order is unspecified.
        Collections.sort(entries, new Comparator<Map.Entry<K,V>>() {
     
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                // Arguments are reversed, o2 against o1, to sort highest first; values 26, 40 and
                // 5 come out as 40, 26, 5.
                return o2.getValue().compareTo(o1.getValue());
            }
        });
     
        //LinkedHashMap keeps the entries in the order they are inserted,
        //which is descending by value
        Map<K,V> sortedMap = new LinkedHashMap<K,V>();
     
        // Duplicate keys cannot occur because the entries come from a single map, so each put adds
        // a new key at the end.
        for(Map.Entry<K,V> entry: entries){
            sortedMap.put(entry.getKey(), entry.getValue());
        }
     
        return sortedMap;
    }
}
