/*
 * Loads the global community configuration and fills in default point values before the page reads
 * it through getConfigBean. The configuration is stored under a fixed key that is passed where a
 * space key is expected.
 */
package com.ixviria.atlassian.confluence.community.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;

public class CommunityConfigureGeneral extends AbstractSpaceAction 
{
    private static final long serialVersionUID = 1L;
    
    private final ActiveObjects ao;
    
   CommunityConfigBean configBean;
    
    public CommunityConfigureGeneral(ActiveObjects ao)
    {
        this.ao = ao;
    }
    
    public String execute() throws Exception 
    {
		this.configBean = CommunityConfigStore.getConfigBySpaceKey(ao, "DigiComm9ConfigGlobal");
		// A stored zero is treated as unset. Accepted answers fall back to 5 points, and
		// questions, discussions, ideas and articles each fall back to 3, so a stored 0 is shown
		// as the default. The defaults are set only on the loaded bean.
		if (this.configBean.getAcceptedAnswerPts() == 0)
		{
			this.configBean.setAcceptedAnswerPts(5);
		}
		if (this.configBean.getQuestionPts() == 0)
		{
			this.configBean.setQuestionPts(3);
		}
		if (this.configBean.getDiscussionPts() == 0)
		{
			this.configBean.setDiscussionPts(3);
		}
		if (this.configBean.getIdeaPts() == 0)
		{
			this.configBean.setIdeaPts(3);
		}
		if (this.configBean.getArticlePts() == 0)
		{
			this.configBean.setArticlePts(3);
		}
        return "success";
    }

	public CommunityConfigBean getConfigBean() {
		return configBean;
	}
    
    
}
