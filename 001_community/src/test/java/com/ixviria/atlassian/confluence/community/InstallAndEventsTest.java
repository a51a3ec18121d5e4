package com.ixviria.atlassian.confluence.community;

import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.blueprint.CommunityBlueprintStore;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;
import com.ixviria.atlassian.confluence.community.rest.evaluation.creteria.EvaluationCreteriaStore;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InstallAndEventsTest {
    @Test
    public void installSeedsTheDefaultsOnce() throws Exception {
        CommunityHost host = new CommunityHost();
        host.eventPublisher.publish(new PluginInstallEvent());
        assertEquals(5, IdeaStatusStore.getAllStatus(host.ao).size());
        assertEquals("Not quite now", IdeaStatusStore.getAllStatus(host.ao).get(0).getName());
        assertEquals("Completed", IdeaStatusStore.getAllStatus(host.ao).get(4).getName());
        assertEquals(1, CommunityCategoryStore.getCategories(host.ao).size());
        assertEquals("Uncategorized", CommunityCategoryStore.getCategories(host.ao).get(0).getName());
        assertEquals(4, CommunityBlueprintStore.getBlueprints(host.ao).size());
        assertEquals(4, EvaluationCreteriaStore.getAllEvaluationCreterias(host.ao).size());
        assertTrue(CommunityConfigStore.getConfigBySpaceKey(host.ao, "DigiComm9ConfigGlobal").isCriteriaActive());
    }
}
