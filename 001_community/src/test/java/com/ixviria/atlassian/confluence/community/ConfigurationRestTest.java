/*
 * Checks the plug-in's configuration REST resources for communities, categories, blueprints,
 * evaluation criteria and idea statuses against a newly built host. Each test calls the resource
 * methods directly, passing null where a request argument is not needed, and reads the outcome
 * from the response's status and entity. Besides the normal paths, it checks the refusals: a
 * duplicate or empty name gives 400, and so does deleting a status still in use. The records
 * present after install, such as the Uncategorized category and four blueprints, are part of the
 * expected lists.
 */
package com.ixviria.atlassian.confluence.community;

import com.ixviria.atlassian.confluence.community.rest.CommunityBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.CommunityMoveBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityRestResource;
import com.ixviria.atlassian.confluence.community.rest.ErrorCollection;
import com.ixviria.atlassian.confluence.community.entities.GroupEntity;
import com.ixviria.atlassian.confluence.community.entities.GroupEntityList;
import com.ixviria.atlassian.confluence.community.entities.SpaceEntityList;
import com.ixviria.atlassian.confluence.community.model.Blueprint;
import com.ixviria.atlassian.confluence.community.rest.blueprint.CommunityBlueprintBean;
import com.ixviria.atlassian.confluence.community.rest.blueprint.CommunityBlueprintRestResource;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryMoveBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryRestResource;
import com.ixviria.atlassian.confluence.community.rest.evaluation.creteria.EvaluationCreteriaBean;
import com.ixviria.atlassian.confluence.community.rest.evaluation.creteria.EvaluationCreteriaMoveBean;
import com.ixviria.atlassian.confluence.community.rest.evaluation.creteria.EvaluationCreteriaRestResource;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusBean;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusRestResource;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicBean;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;
import com.atlassian.confluence.search.service.ContentTypeEnum;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.core.Response;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConfigurationRestTest {
    private CommunityHost host;

    /**
     * A new host before every test. The assertions assume each test starts from the install
     * defaults only, e.g. exactly one community after its own single create.
     */
    @Before
    public void install() throws Exception {
        host = new CommunityHost();
    }

    /**
     * Unchecked because the entity is an Object; the caller names the element type, and a wrong
     * one fails only when an element is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Response response) {
        return (List<T>) response.getEntity();
    }

    /**
     * Reads getName reflectively so one helper serves every bean type; a bean without a public
     * getName makes it throw.
     */
    private static List<String> names(List<?> beans) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Object bean : beans)
            names.add((String) bean.getClass().getMethod("getName").invoke(bean));
        return names;
    }

    /**
     * Builds a move request that names a relative position rather than a target item.
     */
    private static CommunityMoveBean move(CommunityMoveBean.Position position) {
        CommunityMoveBean move = new CommunityMoveBean();
        move.position = position;
        return move;
    }

    @Test
    public void communitiesAreCreatedListedUpdatedMovedAndDeleted() throws Exception {
        CommunityRestResource rest = host.rest(CommunityRestResource.class);
        // Created in this order, so the list starts Alpha, Beta, Gamma, each with the DEV space
        // and the developers group.
        for (String name : new String[]{"Alpha", "Beta", "Gamma"})
            assertEquals(200, rest.createCommunity(null, new CommunityBean(name, "", "#000000", Arrays.asList("DEV"), Arrays.asList("developers"))).getStatus());
        List<CommunityBean> communities = list(rest.getAllCommunities());
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(communities));
        long alpha = communities.get(0).getId(), beta = communities.get(1).getId(), gamma = communities.get(2).getId();

        // Each move is checked against the full order, so a move that shifts the wrong neighbour
        // fails at once. E.g. Gamma one place earlier swaps it with Beta.
        rest.movePosition(gamma, null, move(CommunityMoveBean.Position.Earlier));
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), names(list(rest.getAllCommunities())));
        rest.movePosition(alpha, null, move(CommunityMoveBean.Position.Later));
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), names(list(rest.getAllCommunities())));
        rest.movePosition(beta, null, move(CommunityMoveBean.Position.First));
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), names(list(rest.getAllCommunities())));
        rest.movePosition(beta, null, move(CommunityMoveBean.Position.Last));
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), names(list(rest.getAllCommunities())));
        // Here the target is a URI whose last segment is Beta's id, instead of a position; Gamma
        // lands right after Beta.
        CommunityMoveBean after = new CommunityMoveBean();
        after.after = URI.create("/rest/community/1.0/communities/" + beta);
        rest.movePosition(gamma, null, after);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(list(rest.getAllCommunities())));

        // Null fields mean no change: the test expects the spaces to stay DEV after an update that
        // sends none.
        CommunityBean changes = new CommunityBean("Alpha prime", null, "#FFFFFF", null, null);
        assertEquals(200, rest.updateCommunity(alpha, null, changes).getStatus());
        CommunityBean updated = (CommunityBean) rest.getCommunity(alpha).getEntity();
        assertEquals("Alpha prime", updated.getName());
        assertEquals("#FFFFFF", updated.getColor());
        assertEquals(Arrays.asList("DEV"), updated.getSpaces());
        // Keeping its own name while changing the description must not count as a duplicate of
        // itself.
        assertEquals(200, rest.updateCommunity(alpha, null, new CommunityBean("Alpha prime", "Renamed", null, null, null)).getStatus());

        rest.deleteCommunity(alpha, null);
        assertEquals(Arrays.asList("Beta", "Gamma"), names(list(rest.getAllCommunities())));
    }

    @Test
    public void aDuplicateOrMissingNameOrMissingSpacesIsRefused() throws Exception {
        CommunityRestResource rest = host.rest(CommunityRestResource.class);
        // Manager groups are null here; only the name and the spaces are required.
        rest.createCommunity(null, new CommunityBean("Alpha", "", "#000000", Arrays.asList("DEV"), null));
        long alpha = ConfigurationRestTest.<CommunityBean>list(rest.getAllCommunities()).get(0).getId();

        // Refusals carry an ErrorCollection keyed by field, here name and then spaces.
        Response duplicate = rest.createCommunity(null, new CommunityBean("Alpha", "", "#000000", Arrays.asList("DEV"), null));
        assertEquals(400, duplicate.getStatus());
        assertEquals("You have another community with the same name", ((ErrorCollection) duplicate.getEntity()).getErrors().get("name"));
        Response noSpaces = rest.createCommunity(null, new CommunityBean("Beta", "", "#000000", null, null));
        assertEquals("Community spaces is required!", ((ErrorCollection) noSpaces.getEntity()).getErrors().get("spaces"));
        Response noName = rest.createCommunity(null, new CommunityBean(null, "", "#000000", Arrays.asList("DEV"), null));
        assertEquals("Community name is required!", ((ErrorCollection) noName.getEntity()).getErrors().get("name"));
        // An empty name is refused just like a missing one.
        assertEquals(400, rest.createCommunity(null, new CommunityBean("", "", "#000000", Arrays.asList("DEV"), null)).getStatus());
        Response emptyName = rest.updateCommunity(alpha, null, new CommunityBean("", null, null, null, null));
        assertEquals(400, emptyName.getStatus());
        // An id with no community, 100 past the only one, is refused instead of creating a new
        // record.
        assertEquals(400, rest.updateCommunity(alpha + 100, null, new CommunityBean("Other", null, null, null, null)).getStatus());
        // None of the refused calls added a community.
        assertEquals(1, list(rest.getAllCommunities()).size());
    }

    @Test
    public void globalSpacesAndGroupsAreListed() throws Exception {
        CommunityRestResource rest = host.rest(CommunityRestResource.class);
        // Both global spaces from the host are listed, DEV first.
        SpaceEntityList spaces = (SpaceEntityList) rest.getSpaces().getEntity();
        assertEquals("DEV", spaces.getSpaces().get(0).getKey());
        assertEquals(2, spaces.getSpaces().size());
        // Marshalling checks the element names a REST client sees, not just the getters.
        assertTrue(CommunityHost.xml(spaces).contains("<key>DEV</key>"));
        assertTrue(CommunityHost.xml(rest.getGroups().getEntity()).contains("<name>developers</name>"));
        List<String> groups = new ArrayList<String>();
        for (GroupEntity group : ((GroupEntityList) rest.getGroups().getEntity()).getGroups())
            groups.add(group.getName());
        // Both groups from the host's memberships, administrators before developers.
        assertEquals(Arrays.asList("confluence-administrators", "developers"), groups);
    }

    @Test
    public void categoriesAreManagedWithTheirManagerGroups() throws Exception {
        CommunityCategoryRestResource rest = host.rest(CommunityCategoryRestResource.class);
        // Manager groups start null; they are added later through addManagers.
        rest.createCategory(null, new CommunityCategoryBean("Tools", "", "#111111", null));
        assertEquals(400, rest.createCategory(null, new CommunityCategoryBean("Tools", "", "#111111", null)).getStatus());
        assertEquals(400, rest.createCategory(null, new CommunityCategoryBean("", "", "#111111", null)).getStatus());
        List<CommunityCategoryBean> categories = list(rest.getAllCategories());
        // Uncategorized exists from install and comes before the new category.
        assertEquals(Arrays.asList("Uncategorized", "Tools"), names(categories));
        long tools = categories.get(1).getId();

        CommunityCategoryMoveBean first = new CommunityCategoryMoveBean();
        first.position = CommunityCategoryMoveBean.Position.First;
        rest.movePosition(tools, null, first);
        assertEquals(Arrays.asList("Tools", "Uncategorized"), names(list(rest.getAllCategories())));

        // Only the name is sent, so everything else stays as stored.
        rest.updateCategory(tools, null, new CommunityCategoryBean("Tooling", null, null, null));
        assertEquals("Tooling", ((CommunityCategoryBean) rest.getCategory(tools).getEntity()).getName());
        assertEquals(200, rest.updateCategory(tools, null, new CommunityCategoryBean("Tooling", "Our tools", null, null)).getStatus());
        // Checks that addManagers carries no GET annotation, so a plain GET cannot change a
        // category's managers.
        assertNull(CommunityCategoryRestResource.class.getMethod("addManagers", Long.class, String.class).getAnnotation(GET.class));

        // Adding developers a second time must not duplicate it, so two names remain: developers
        // and admins.
        rest.addManagers(tools, "developers,admins");
        rest.addManagers(tools, "developers");
        String groups = ((CommunityCategoryBean) rest.getCategory(tools).getEntity()).getGroups();
        assertEquals(2, groups.split(",").length);
        // Removing one group leaves the other as the whole string, with no stray comma.
        rest.deleteManager(tools, "admins");
        assertEquals("developers", ((CommunityCategoryBean) rest.getCategory(tools).getEntity()).getGroups());

        // Only the new category goes; the Uncategorized default stays.
        rest.deleteCategory(tools, null);
        assertEquals(Arrays.asList("Uncategorized"), names(list(rest.getAllCategories())));
    }

    @Test
    public void blueprintsAreListedAndUpdated() throws Exception {
        CommunityBlueprintRestResource rest = host.rest(CommunityBlueprintRestResource.class);
        // The four blueprints come from install, in this order.
        List<CommunityBlueprintBean> blueprints = list(rest.getBlueprints());
        assertEquals(Arrays.asList("Question", "Discussion", "Idea", "Article"), names(blueprints));
        // A change that carries only a colour; name and description stay null.
        CommunityBlueprintBean changes = new CommunityBlueprintBean(null, null, "#123456");
        assertEquals(200, rest.updateBlueprint(blueprints.get(1).getId(), null, changes).getStatus());
        assertEquals("#123456", ((CommunityBlueprintBean) list(rest.getBlueprints()).get(1)).getColor());
        // Renaming Discussion to Idea is refused because another blueprint has that name, while
        // sending Discussion's own name is accepted.
        assertEquals(400, rest.updateBlueprint(blueprints.get(1).getId(), null, new CommunityBlueprintBean("Idea", null, null)).getStatus());
        assertEquals(200, rest.updateBlueprint(blueprints.get(1).getId(), null, new CommunityBlueprintBean("Discussion", null, "#654321")).getStatus());
    }

    @Test
    public void evaluationCriteriaAreSwitchedUpdatedCreatedAndMoved() throws Exception {
        EvaluationCreteriaRestResource rest = host.rest(EvaluationCreteriaRestResource.class);
        // The switch is stored in the configuration record that the config store returns for that
        // fixed key, and is read back from there after each change.
        rest.updateCriteriaConfig(false);
        assertFalse(CommunityConfigStore.getConfigBySpaceKey(host.ao, "DigiComm9ConfigGlobal").isCriteriaActive());
        rest.updateCriteriaConfig(true);
        assertTrue(CommunityConfigStore.getConfigBySpaceKey(host.ao, "DigiComm9ConfigGlobal").isCriteriaActive());

        // The same duplicate and empty-name rules as for communities, each answered with 400.
        assertEquals(200, rest.createCreteria(null, new EvaluationCreteriaBean("Cost", "How much?")).getStatus());
        assertEquals(400, rest.createCreteria(null, new EvaluationCreteriaBean("Cost", "again")).getStatus());
        assertEquals(400, rest.createCreteria(null, new EvaluationCreteriaBean("", "")).getStatus());
        List<EvaluationCreteriaBean> criteria = list(rest.getAllCreterias());
        // The first four criteria come from install, and the new one is appended at the end.
        assertEquals(Arrays.asList("Clarity", "Roadmap Fit", "Uniqueness", "Profitability", "Cost"), names(criteria));
        long cost = criteria.get(4).getId();

        EvaluationCreteriaMoveBean after = new EvaluationCreteriaMoveBean();
        // A URI of a different path shape from the community test, ending in Clarity's id; the
        // moved criterion lands right after Clarity.
        after.after = URI.create("/creterias/" + criteria.get(0).getId());
        rest.movePosition(cost, null, after);
        assertEquals(Arrays.asList("Clarity", "Cost", "Roadmap Fit", "Uniqueness", "Profitability"), names(list(rest.getAllCreterias())));

        // Only the name changes; the test expects the description given at creation to be kept.
        rest.updateCreteria(cost, null, new EvaluationCreteriaBean("Price", null));
        EvaluationCreteriaBean price = (EvaluationCreteriaBean) rest.getCriteria(cost).getEntity();
        assertEquals("Price", price.getName());
        assertEquals("How much?", price.getDescription());
        assertEquals(200, rest.updateCreteria(cost, null, new EvaluationCreteriaBean("Price", "How much now?")).getStatus());
    }

    @Test
    public void ideaStatusesAreManagedAndAUsedStatusIsNotDeleted() throws Exception {
        IdeaStatusRestResource rest = host.rest(IdeaStatusRestResource.class);
        // Install provides four active statuses and one reject status, and they are listed
        // separately.
        assertEquals(Arrays.asList("New", "Analysis", "Planned", "Completed"), names(list(rest.getAllIdeaStatus())));
        assertEquals(Arrays.asList("Not quite now"), names(list(rest.getRejectStatus())));

        // The same name rules as the other resources; the description and colour may be empty.
        assertEquals(200, rest.createStatus(null, new IdeaStatusBean("Released", "Shipped", "#00FF00")).getStatus());
        assertEquals(400, rest.createStatus(null, new IdeaStatusBean("Released", "", "")).getStatus());
        assertEquals(400, rest.createStatus(null, new IdeaStatusBean("", "", "")).getStatus());
        List<IdeaStatusBean> active = list(rest.getAllIdeaStatus());
        // The new status is fifth, after the four defaults.
        long released = active.get(4).getId();
        rest.updateStatus(released, null, new IdeaStatusBean("Shipped", null, null));
        assertEquals("Shipped", ((IdeaStatusBean) rest.getStatus(released).getEntity()).getName());
        assertEquals(200, rest.updateStatus(released, null, new IdeaStatusBean("Shipped", "Out", null)).getStatus());

        long analysis = active.get(1).getId();
        // Page 10 and a topic record for content 10 in DEV that points at the Analysis status, so
        // that status is in use.
        host.addPage(10, host.space, "An idea", host.alice);
        CommunityTopicStore.initCommunityTopic(host.ao, new CommunityTopicBean(10L, "DEV", "alice", Blueprint.IDEA, ContentTypeEnum.PAGE, analysis, 1L, true));
        // A status in use is refused deletion and can still be read afterwards. The unused new
        // status, by now renamed Shipped, is removed, and reading it then gives a null entity.
        assertEquals(400, rest.deleteStatus(analysis, null).getStatus());
        assertNotNull(rest.getStatus(analysis).getEntity());
        assertEquals(200, rest.deleteStatus(released, null).getStatus());
        assertNull(rest.getStatus(released).getEntity());
    }
}
