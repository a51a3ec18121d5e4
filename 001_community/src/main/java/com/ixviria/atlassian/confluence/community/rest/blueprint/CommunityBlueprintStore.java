/*
 * Reads, validates, creates, updates, deletes and reorders CommunityBlueprint entities through
 * ActiveObjects, converting them to CommunityBlueprintBean for the REST layer. Order lives in each
 * entity's pos field: reads sort by pos through a TreeMap, and each valid create and each move
 * rewrites pos as 0..n-1 from list indexes. A modification passes through validateBlueprint, then
 * mergeBeans copies its non-null fields, then updateBlueprint writes them in a transaction. Each
 * public move method opens a transaction and gives performBlueprintOrdering a callback that
 * rearranges the sorted list with CollectionReorderer before positions are rewritten.
 */
package com.ixviria.atlassian.confluence.community.rest.blueprint;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.ixviria.atlassian.confluence.community.model.CommunityBlueprint;
import com.ixviria.atlassian.confluence.community.rest.Result;
import com.ixviria.atlassian.confluence.community.util.CollectionReorderer;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class CommunityBlueprintStore {

    /**
     * Get one blueprint, or null if there is none with the id
     */
    public static CommunityBlueprintBean getBlueprint(ActiveObjects ao, Long id) {
        // Only id, name, description and color are copied into the bean; pos stays on the entity
        // and is not exposed.
        CommunityBlueprint blueprint = ao.get(CommunityBlueprint.class, id);
        if (blueprint == null) {
            return null;
        }
        return new CommunityBlueprintBean(blueprint.getId(), blueprint.getName(), blueprint.getDescription(), blueprint.getColor());
    }

    /**
     * Get all blueprints ordered by their position
     */
    public static List<CommunityBlueprintBean> getBlueprints(ActiveObjects ao)
    {
        // Keying a TreeMap by pos sorts ascending, e.g. positions 2, 0, 5 come out in the order 0,
        // 2, 5. Two entities with the same pos collide, and the later one from find replaces the
        // earlier, so the list can hold fewer beans than there are entities.
        CommunityBlueprint[] communitiesEntities = ao.find(CommunityBlueprint.class);
        Map<Integer, CommunityBlueprintBean> communities = Maps.newTreeMap();

        for (CommunityBlueprint blueprint : communitiesEntities)
        {
            communities.put(blueprint.getPos(),
                    new CommunityBlueprintBean(blueprint.getId(), blueprint.getName(), blueprint.getDescription(), blueprint.getColor()));
        }

        return Lists.newArrayList(communities.values());
    }

    /**
     * Validate blueprint for the given action ("add" or "modify")
     */
    public static Result<CommunityBlueprintBean> validateBlueprint(ActiveObjects ao, CommunityBlueprintBean blueprint, String action)
    {

        // Every stored blueprint is read for the name check, so the cost grows with the number of
        // blueprints.
        List<CommunityBlueprintBean> communities = getBlueprints(ao);
        Result.Builder<CommunityBlueprintBean> communityBuilder = new Result.Builder<CommunityBlueprintBean>();

        // The bean is set as the result whether or not errors follow, so callers can read it back
        // from an invalid result too.
        communityBuilder.setResult(blueprint);

        //Check if the name is already used
        for (CommunityBlueprintBean currCommunity : communities)
        {
            // Names are compared with exact, case-sensitive equals. The id test lets a blueprint
            // keep its own name, while a new bean with a null id never matches a stored id, so any
            // equal name counts as a clash. A null name on modify equals nothing and adds no
            // error.
            if (currCommunity.getName().equals(blueprint.getName()) && !currCommunity.getId().equals(blueprint.getId()))
            {

                communityBuilder.addError("name", "You have another blueprint with the same name");
            }
        }

        //When modifying, a given name must not be empty
        if (action.equals("modify") && blueprint.getName() != null) {
            if (blueprint.getName().isEmpty()) {
                communityBuilder.addError("name", "Blueprint name is required!");
            }
        }

        //If we are in add, we check that name was given
        if (action.equals("add") && (blueprint.getName() == null || blueprint.getName().isEmpty())) {
            communityBuilder.addError("name", "Blueprint name is required!");
        }
        
        return communityBuilder.build();

    }

    /**
     * Merge blueprint with mods
     */
    public static CommunityBlueprintBean mergeBeans(CommunityBlueprintBean blueprint, CommunityBlueprintBean modifications)
    {
        // Only non-null fields overwrite, and the passed blueprint is changed in place and
        // returned. An empty description or color does overwrite, since only the name is checked
        // for emptiness.
        if (modifications.getName() != null)
            blueprint.setName(modifications.getName());
        if (modifications.getDescription() != null)
            blueprint.setDescription(modifications.getDescription());
        if (modifications.getColor() != null)
            blueprint.setColor(modifications.getColor());

        return blueprint;
    }

    /**
     * Writes the bean's name, description and color onto the stored entity in a transaction,
     * leaving pos alone. If no entity has the id, nothing is saved, yet the bean is still
     * returned.
     */
    private static CommunityBlueprintBean updateBlueprint(
            final ActiveObjects ao,
            final CommunityBlueprintBean communityBean)
    {
        ao.executeInTransaction(new TransactionCallback<Void>() {

            @Override
            public Void doInTransaction() {
                final CommunityBlueprint blueprint = ao.get(CommunityBlueprint.class, communityBean.getId());
                if (blueprint != null) {
                    blueprint.setName(communityBean.getName());
                    blueprint.setDescription(communityBean.getDescription());
                    blueprint.setColor(communityBean.getColor());
                    blueprint.save();
                }
                return null;
            }
        });

        return communityBean;
    }

    /**
     * Delete the blueprint with id
     */
    public static void deleteBlueprint(final ActiveObjects ao, final Long id)
    {
        // Deleting an unknown id does nothing. The remaining entities keep their pos values,
        // leaving a gap until the next create or move renumbers them.
        ao.executeInTransaction(new TransactionCallback<Void>() {

            @Override
            public Void doInTransaction() {
                final CommunityBlueprint blueprint = ao.get(CommunityBlueprint.class, id);
                if (blueprint != null) {
                    ao.delete(blueprint);
                }
                return null;
            }
        });
    }

    /**
     * Merge mods into the blueprint.
     */
    public static Result<CommunityBlueprintBean> mergeModsIntoBlueprint(ActiveObjects ao ,CommunityBlueprintBean blueprint, CommunityBlueprintBean modifications)
    {

        // The id is copied onto the modifications so the uniqueness check skips the blueprint
        // itself; renaming "A" to "A" then passes.
        modifications.setId(blueprint.getId());
        Result<CommunityBlueprintBean> communityResult = validateBlueprint(ao, modifications, "modify");

        if (communityResult.isValid())
        {
            // getResult here is the modifications bean set by validateBlueprint, merged over the
            // current values so fields left out of the body keep their values.
            blueprint = mergeBeans(blueprint, communityResult.getResult());
            updateBlueprint(ao, blueprint);
            // The result is swapped to the merged bean so the caller gets every field, not only
            // those sent in the request.
            communityResult.setResult(blueprint);
        }

        return communityResult;

    }

    /**
     * Validates as an add and, when valid, creates the entity in one transaction, copies its
     * generated id back into the bean and places it last in the order. The returned result holds
     * that same bean, so it carries the new id.
     */
    public static Result<CommunityBlueprintBean> createNewBlueprintFromBean(ActiveObjects ao, final CommunityBlueprintBean blueprintBean) {
        Result<CommunityBlueprintBean> communityResult = validateBlueprint(ao, blueprintBean, "add");

        if (communityResult.isValid())
        {
            ao.executeInTransaction(new TransactionCallback<CommunityBlueprint>() {

                @Override
                public CommunityBlueprint doInTransaction() {
                    // The sorted list is read before the create, so the new entity is not in it
                    // and is appended at the end below.
                    List<CommunityBlueprint> sortedCommunities = getSortedBlueprints(ao);
                    CommunityBlueprint blueprint = ao.create(CommunityBlueprint.class);

                    blueprintBean.setId(blueprint.getId());
                    blueprint.setName(blueprintBean.getName());
                    blueprint.setDescription(blueprintBean.getDescription());
                    blueprint.setColor(blueprintBean.getColor());

                    blueprint.save();

                    sortedCommunities.add(blueprint);

                    //Give positions to them
                    for (CommunityBlueprint sortedCommunity : sortedCommunities)
                    {
                        // Positions are rewritten from list indexes, e.g. existing pos 0 and 3
                        // plus the new entity become 0, 1 and 2, so a create also closes gaps left
                        // by deletes.
                        sortedCommunity.setPos(sortedCommunities.indexOf(sortedCommunity));
                        sortedCommunity.save();
                    }

                    return blueprint;
                }
            });
        }

        return communityResult;
    }

    // ----------------------------------------------------------------------------------------------- BLUEPRINT ORDERING
    /**
     * Fetch all the blueprints ordered by their position
     */
    private static List<CommunityBlueprint> getSortedBlueprints(ActiveObjects ao)
    {
        // Same pos-ordered read as getBlueprints, with the same collision on equal pos, but it
        // returns the entities themselves so they can be changed and saved.
        Map<Integer, CommunityBlueprint> sortedCommunities = Maps.newTreeMap();
        CommunityBlueprint[] communityEntities = ao.find(CommunityBlueprint.class);

        for (CommunityBlueprint blueprint : communityEntities)
        {
            sortedCommunities.put(blueprint.getPos(), blueprint);
        }

        return Lists.newArrayList(sortedCommunities.values());
    }

    /**
     * Shared step for every move: reads all entities in pos order, finds the one with id, lets the
     * callback rearrange the list in place, then renumbers. It opens no transaction itself; each
     * public caller wraps it in one so the read, the reorder and the writes apply together.
     */
    private static void performBlueprintOrdering(ActiveObjects ao, long id, OrderingTransaction callback)
    {
        // Get all the blueprints sorted by position and find the one to move
        CommunityBlueprint communityToSort = null;
        CommunityBlueprint[] communityEntities = ao.find(CommunityBlueprint.class);

        Map<Integer, CommunityBlueprint> sortedCommunities = Maps.newTreeMap();

        for (CommunityBlueprint blueprint : communityEntities)
        {
            sortedCommunities.put(blueprint.getPos(), blueprint);

            // If no entity has the id, communityToSort stays null and is handed to the callback as
            // is.
            if (blueprint.getId() == id)
                communityToSort = blueprint;
        }
        List<CommunityBlueprint> sortedCommunitiesList = Lists.newArrayList(sortedCommunities.values());

        //Perform the transaction
        callback.doTransaction(sortedCommunitiesList, communityToSort);

        //Give positions to them
        for (CommunityBlueprint blueprint : sortedCommunitiesList)
        {
            // Each entity's pos becomes its new index, e.g. moving C to the start of A, B, C gives
            // C=0, A=1, B=2.
            blueprint.setPos(sortedCommunitiesList.indexOf(blueprint));
            blueprint.save();
        }

    }

    /**
     * Moves the blueprint in the sequence by incrementing its position.
     */
    public static void increaseBlueprintSequence(final ActiveObjects ao, final long id)
    {
        //Perform these in a transaction
        ao.executeInTransaction(new TransactionCallback<Void>() {

            @Override
            public Void doInTransaction() {
                // Each move method follows this pattern and differs only in which
                // CollectionReorderer operation the callback calls.
                performBlueprintOrdering(ao, id, new OrderingTransaction() {

                    @Override
                    public List<CommunityBlueprint> doTransaction(List<CommunityBlueprint> sortedCommunities, CommunityBlueprint communityToSort) {
                        CollectionReorderer<CommunityBlueprint> collectionReorderer = new CollectionReorderer<CommunityBlueprint>();
                        collectionReorderer.increasePosition(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Moves the blueprint in the sequence by decrementing its position.
     */
    public static void decreaseBlueprintSequence(final ActiveObjects ao, final long id)
    {
        //Perform these in a transaction
        ao.executeInTransaction(new TransactionCallback<Void>() {

            @Override
            public Void doInTransaction() {
                performBlueprintOrdering(ao, id, new OrderingTransaction() {

                    @Override
                    public List<CommunityBlueprint> doTransaction(List<CommunityBlueprint> sortedCommunities, CommunityBlueprint communityToSort) {
                        CollectionReorderer<CommunityBlueprint> collectionReorderer = new CollectionReorderer<CommunityBlueprint>();
                        collectionReorderer.decreasePosition(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Moves the blueprint to the start of the sequence
     */
    public static void moveToStartBlueprintSequence(final ActiveObjects ao, final long id)
    {
        //Perform these in a transaction
        ao.executeInTransaction(new TransactionCallback<Void>() {

            @Override
            public Void doInTransaction() {
                performBlueprintOrdering(ao, id, new OrderingTransaction() {

                    @Override
                    public List<CommunityBlueprint> doTransaction(List<CommunityBlueprint> sortedCommunities, CommunityBlueprint communityToSort) {
                        CollectionReorderer<CommunityBlueprint> collectionReorderer = new CollectionReorderer<CommunityBlueprint>();
                        collectionReorderer.moveToStart(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Moves the blueprint to the end of the sequence
     */
    public static void moveToEndBlueprintSequence(final ActiveObjects ao, final long id)
    {
        //Perform these in a transaction
        ao.executeInTransaction(new TransactionCallback<Void>() {

            @Override
            public Void doInTransaction() {
                performBlueprintOrdering(ao, id, new OrderingTransaction() {

                    @Override
                    public List<CommunityBlueprint> doTransaction(List<CommunityBlueprint> sortedCommunities, CommunityBlueprint communityToSort) {
                        CollectionReorderer<CommunityBlueprint> collectionReorderer = new CollectionReorderer<CommunityBlueprint>();
                        collectionReorderer.moveToEnd(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Moves the blueprint to the position after the blueprint with afterId,
     * or to the start if there is no such blueprint
     */
    public static void moveBlueprintAfter(final ActiveObjects ao, final long id, final long afterId)
    {
        //Perform these in a transaction
        ao.executeInTransaction(new TransactionCallback<Void>() {

            @Override
            public Void doInTransaction() {
                performBlueprintOrdering(ao, id, new OrderingTransaction() {

                    @Override
                    public List<CommunityBlueprint> doTransaction(List<CommunityBlueprint> sortedCommunities, CommunityBlueprint communityToSort) {
                        CollectionReorderer<CommunityBlueprint> collectionReorderer = new CollectionReorderer<CommunityBlueprint>();

                        // The target is fetched by id on its own; an unknown afterId gives null,
                        // and the blueprint goes to the start instead.
                        CommunityBlueprint afterCommunity = ao.get(CommunityBlueprint.class, afterId);

                        if (afterCommunity != null)
                            collectionReorderer.moveToPositionAfter(sortedCommunities, communityToSort, afterCommunity);
                        else
                            collectionReorderer.moveToStart(sortedCommunities, communityToSort);

                        return sortedCommunities;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Deletes every blueprint entity one by one without opening a transaction, then calls flushAll
     * on the store.
     */
    static void deleteAllBlueprints(ActiveObjects ao)
    {
        CommunityBlueprint[] communities = ao.find(CommunityBlueprint.class);

        for(CommunityBlueprint blueprint: communities)
        {
            ao.delete(blueprint);
        }

        ao.flushAll();
    }

    //Interface to pass around the callback operations
    public interface OrderingTransaction {

        /**
         * Do the user requested transaction.
         */
        public List<CommunityBlueprint> doTransaction(List<CommunityBlueprint> sortedCommunities, CommunityBlueprint communityToSort);

    }

}
