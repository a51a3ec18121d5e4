/*
 * Builds the data for an idea's workflow display. execute reads the pageId request parameter,
 * loads that page's community topic and its current status, the active statuses and the reject
 * status, then computes a column width and the current user's evaluation criteria values. The
 * getters only return these results after execute has run. Each request reads its values fresh
 * from the Active Objects stores and from the page's Bandana context.
 */
package com.ixviria.atlassian.confluence.community.actions.idea;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.evaluation.creteria.EvaluationCreteriaBean;
import com.ixviria.atlassian.confluence.community.rest.evaluation.creteria.EvaluationCreteriaStore;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusBean;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusStore;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicBean;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;

public class DisplayIdeaWorkflow extends AbstractSpaceAction {


	private static final long serialVersionUID = 1L;
	CacheControl cacheControl;
	private final ActiveObjects ao;
	private final BandanaManager bandanaManager;

	IdeaStatusBean currentStatus;
	List<IdeaStatusBean> listStatus;
	String width;
	IdeaStatusBean rejectStatus;
	List<EvaluationCreteriaBean> listCreterias;
	boolean criteriaActive;

	public DisplayIdeaWorkflow(ActiveObjects ao, BandanaManager bandanaManager) {
		super();
		this.ao = ao;
		CacheControl cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
		this.bandanaManager = bandanaManager;
	}

	@Override
	public String execute() throws Exception {

		HttpServletRequest request = ServletContextThreadLocal.getRequest();
		// pageId must be present and numeric, or Long.valueOf throws NumberFormatException before
		// anything is loaded.
		String pageId = request.getParameter("pageId");
		String username = AuthenticatedUserThreadLocal.getUsername();

		/*** Get current Status. ***/
		CommunityTopicBean topic = CommunityTopicStore.getTopic(ao, Long.valueOf(pageId));
		currentStatus = IdeaStatusStore.getStatus(ao, topic.getStatusId());

		/*** Get all Active Status. ***/
		listStatus = IdeaStatusStore.getActiveStatus(ao);

		/*** Get rejected status. ***/
		rejectStatus = IdeaStatusStore.getAllStatus(ao).get(0);

		// Integer division splits 100 across the active statuses: with 3 statuses w is 33, giving
		// "33%", and with 7 it is 14. An empty status list makes this throw ArithmeticException.
		long w = 100 / listStatus.size();
		width = w + "%";

		/*** Get evaluation Creterias with achieved status. ***/
		List<Integer> evaluation = new ArrayList<Integer>();
		Map<String, String> managerEvaluationCreteria = new HashMap<String, String>();
		// Four 1 values are the default, used when the page has no stored manager evaluation map
		// at all.
		evaluation.add(1);
		evaluation.add(1);
		evaluation.add(1);
		evaluation.add(1);

		if (bandanaManager.getValue(new ConfluenceBandanaContext(pageId), "managerEvaluationCreteria") != null) {
			// A stored map exists, so the defaults are dropped and the list is rebuilt from the
			// current user's entry, or from four 1 values again if the user has none.
			evaluation = new ArrayList<Integer>();

			managerEvaluationCreteria = (Map<String, String>) bandanaManager
					.getValue(new ConfluenceBandanaContext(pageId), "managerEvaluationCreteria");
			// The map is keyed by username, and each value is a comma-separated list of numbers:
			// "3, 5,2" becomes [3, 5, 2] after trimming. A non-numeric part throws
			// NumberFormatException.
			String evaluationCreteriaValue = managerEvaluationCreteria.get(username);
			if (evaluationCreteriaValue != null) {
				List<String> evaluationString = Arrays
						.asList(StringUtils.splitCommaSeparatedString(evaluationCreteriaValue));

				for (String eval : evaluationString) {
					evaluation.add(Integer.valueOf(eval.trim()));

				}

			} else {
				evaluation.add(1);
				evaluation.add(1);
				evaluation.add(1);
				evaluation.add(1);
			}

		}
		// The criteria flag comes from the global config record, not from this space's config.
		criteriaActive = CommunityConfigStore.getConfigBySpaceKey(ao, "DigiComm9ConfigGlobal")
				.isCriteriaActive();
		listCreterias = EvaluationCreteriaStore.getAllEvaluationCreteriasWithValue(ao, evaluation);

		return "success";
	}

	public List<EvaluationCreteriaBean> getListCreterias() {
		return listCreterias;
	}

	public IdeaStatusBean getCurrentStatus() {
		return this.currentStatus;
	}

	public List<IdeaStatusBean> getListStatus() {
		return this.listStatus;
	}

	public String getWidth() {
		return this.width;
	}

	public IdeaStatusBean getRejectStatus() {
		return this.rejectStatus;
	}

	public boolean isCriteriaActive() {
		return criteriaActive;
	}

}
