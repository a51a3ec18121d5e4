/*
 * Stores communities as ActiveObjects rows and converts them to and from CommunityBean objects,
 * whose space keys and manager groups are kept in the row as comma-separated strings. Reads go
 * through getCommunities, which returns beans ordered by each row's pos value. Writes are
 * validated first: new communities go through validateCommunity with "add", and edits go through
 * mergeModsIntoCommunity, which validates with "modify", merges and then persists. Creation and
 * every reordering rewrite pos as the community's index in the sorted list, so after such a call
 * positions run 0..n-1. Every public write except deleteAllCommunities runs inside
 * ao.executeInTransaction.
 */
package com.ixviria.atlassian.confluence.community.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.ixviria.atlassian.confluence.community.model.Community;
import com.ixviria.atlassian.confluence.community.util.CollectionReorderer;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityStore {

    /**
     * Builds a reverse index from space key to its owning community. If a space key appears in
     * more than one community, the community that comes later in pos order overwrites the earlier
     * entry and wins.
     */
    public static Map<String, CommunityBean> getSpacesCommunity(ActiveObjects ao) {
        List<CommunityBean> communitiesBeans = getCommunities(ao);
        Map<String, CommunityBean> spaceKeyCommunity = new HashMap<String, CommunityBean>();
        for (CommunityBean communityBean : communitiesBeans) {
            for (String spaceKey : communityBean.getSpaces()) {
                spaceKeyCommunity.put(spaceKey, communityBean);
            }
        }
        return spaceKeyCommunity;
    }

    /**
     * Returns null, not an empty list, when no community lists the given space key.
     */
    public static List<String> getSpaceCommunityManagers(ActiveObjects ao, String currentSpaceKey) {
        Map<String, CommunityBean> spaceKeyCommunity = getSpacesCommunity(ao);
        if (spaceKeyCommunity.get(currentSpaceKey) != null) {
            return spaceKeyCommunity.get(currentSpaceKey).getManagerGroups();
        }
        return null;
    }


    /**
     * Returns null when no row has this id. Null comma-separated columns become empty lists, while
     * split values come back from Arrays.asList as fixed-size lists.
     */
    public static CommunityBean getCommunity(ActiveObjects ao, Long id) {
        Community community = ao.get(Community.class, id);
        if (community != null) {
            List<String> spaces = new ArrayList<String>();
            if (community.getSpaces() != null) {
                spaces = Arrays.asList(StringUtils.splitCommaSeparatedString(community.getSpaces()));
            }

            List<String> managerGroups = new ArrayList<String>();
            if (community.getManagerGroups() != null) {
                managerGroups = Arrays.asList(StringUtils.splitCommaSeparatedString(community.getManagerGroups()));
            }

            return new CommunityBean(community.getId(), community.getName(),
                    community.getDescription(), community.getColor(), spaces, managerGroups);
        }
        return null;

    }

    /**
     * Communities count as enabled as soon as at least one row exists, whatever its content.
     */
    public static boolean isCommunityEnabled(final ActiveObjects ao) {
        int communities = ao.count(Community.class);
        if (communities > 0) {
            return true;
        }

        return false;
    }

    /**
     * Rows are returned in ascending pos order, not in id or insertion order.
     */
    public static List<CommunityBean> getCommunities(ActiveObjects ao) {
        Community[] communitiesEntities = ao.find(Community.class);
        // Keyed by pos, so two rows sharing a pos collapse into one entry. Only the last row found
        // with that pos is returned.
        Map<Integer, CommunityBean> communities = Maps.newTreeMap();
        for (Community community : communitiesEntities) {
            List<String> spaces = new ArrayList<String>();
            if (community.getSpaces() != null) {
                spaces = Arrays.asList(StringUtils.splitCommaSeparatedString(community.getSpaces()));
            }
            List<String> managerGroups = new ArrayList<String>();
            if (community.getManagerGroups() != null) {
                managerGroups = Arrays.asList(StringUtils.splitCommaSeparatedString(community.getManagerGroups()));
            }

            communities.put(community.getPos(), new CommunityBean(community.getId(), community.getName(),
                    community.getDescription(), community.getColor(), spaces, managerGroups));
        }

        return Lists.newArrayList(communities.values());
    }

    /**
     * Validate a Community. Checks if exists one with same name
     *
     * @param community the community object
     * @param action    action "modify" or "add" to verify if the name
     *                  is missing or empty. If action modify name CAN be omitted
     * @return A Result of Community with a error lists
     */
    public static Result<CommunityBean> validateCommunity(ActiveObjects ao,
                                                          CommunityBean community,
                                                          String action) {

        // Loads every community so the new name can be compared against all existing ones.
        List<CommunityBean> communities = getCommunities(ao);

        Result.Builder<CommunityBean> communityBuilder =
                new Result.Builder<CommunityBean>();
        communityBuilder.setResult(community);

        for (CommunityBean currCommunity : communities) {
            // The id check lets a community keep its own name when it is modified. For "add" the
            // bean's id is normally unset, so any existing community with the same name matches.
            // One error is added for each matching community.
            if (currCommunity.getName().equals(community.getName()) && !currCommunity.getId().equals(community.getId())) {
                communityBuilder.addError(
                        "name", "You have another community with the same name");
            }
        }

        // For "modify", a null name means "leave unchanged" and passes. Only an explicitly empty
        // name is rejected.
        if (action.equals("modify") && community.getName() != null
                && community.getName().isEmpty()) {
            communityBuilder.addError("name", "Community name is required!");

        }

        // For "add", the name must be present and non-empty, and spaces must be non-null (an empty
        // list still passes).
        if (action.equals("add") && (community.getName() == null || community.getName().isEmpty())) {
            communityBuilder.addError("name", "Community name is required!");
        }

        if (action.equals("add") && community.getSpaces() == null) {
            communityBuilder.addError("spaces", "Community spaces is required!");
        }

        return communityBuilder.build();
    }

    /**
     * Merges the changes of modifications into the community given
     *
     * @param community     base community to merge
     * @param modifications community with modifications
     * @return a merged community
     */
    public static CommunityBean mergeBeans(CommunityBean community,
                                           CommunityBean modifications) {
        // Only non-null fields of modifications overwrite the base, which is mutated in place and
        // returned. An empty list is not null, so it clears the base's spaces or groups.
        if (modifications.getName() != null) {
            community.setName(modifications.getName());
        }

        if (modifications.getDescription() != null) {
            community.setDescription(modifications.getDescription());
        }

        if (modifications.getColor() != null) {
            community.setColor(modifications.getColor());
        }


        if (modifications.getSpaces() != null) {
            community.setSpaces(modifications.getSpaces());
        }

        if (modifications.getManagerGroups() != null) {
            community.setManagerGroups(modifications.getManagerGroups());
        }

        return community;
    }

    /**
     * Copies every bean field onto the row, including nulls, but leaves pos untouched. If the row
     * no longer exists nothing is saved, yet the bean is still returned as if updated.
     */
    public static CommunityBean updateCommunity(final ActiveObjects ao, final CommunityBean communityBean) {

        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                Community community = ao.get(Community.class, communityBean.getId());
                if (community != null) {

                    community.setName(communityBean.getName());
                    community.setDescription(communityBean.getDescription());
                    community.setColor(communityBean.getColor());
                    // Lists are flattened back into the comma-separated form that getCommunity and
                    // getCommunities split when reading.
                    community.setSpaces(StringUtils.createCommaSeperatedString(communityBean.getSpaces()));
                    community.setManagerGroups(StringUtils.createCommaSeperatedString(communityBean.getManagerGroups()));

                    community.save();
                }
                return null;
            }
        });

        return communityBean;

    }

    /**
     * Deleting a missing id does nothing. Remaining rows keep their pos values, so a gap can
     * remain until the next create or reorder renumbers them.
     */
    public static void deleteCommunity(final ActiveObjects ao, final Long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                final Community community = ao.get(Community.class, id);
                if (community != null) {
                    ao.delete(community);
                }
                return null;
            }
        });
    }

    /**
     * Updates an existing community with only the fields set in modifications. On validation
     * failure nothing is written and the result carries the validation errors.
     */
    public static Result<CommunityBean> mergeModsIntoCommunity(ActiveObjects ao,
                                                               CommunityBean community,
                                                               CommunityBean modifications) {


        // Giving modifications the stored id makes the duplicate-name check skip the community
        // being edited. Otherwise, keeping the same name would report a clash with itself.
        modifications.setId(community.getId());
        Result<CommunityBean> communityResult = validateCommunity(ao, modifications, "modify");
        if (communityResult.isValid()) {
            // Merge happens only after validation, so a rejected edit never touches the base bean
            // or the row.
            community = mergeBeans(community, communityResult.getResult());
            updateCommunity(ao, community);
            communityResult.setResult(community);
        }

        return communityResult;
    }

    /**
     * Validates with "add", then creates and saves the row in one transaction. The new community
     * is placed last in the ordering.
     */
    public static Result<CommunityBean> createNewCommunityFromBean(final ActiveObjects ao, final CommunityBean communityBean) {

        Result<CommunityBean> communityResult = validateCommunity(ao, communityBean, "add");
        if (communityResult.isValid()) {
            ao.executeInTransaction(new TransactionCallback<Community>() {
                @Override
                public Community doInTransaction() {
                    // Read before create so the new row is not yet in the list and can be appended
                    // explicitly at the end.
                    List<Community> sortedCommunities = getSortedCommunities(ao);
                    Community community = ao.create(Community.class);
                    // Copies the id generated by the database onto the caller's bean, so the
                    // caller can see the id of the new row.
                    communityBean.setId(community.getId());
                    community.setName(communityBean.getName());
                    community.setDescription(communityBean.getDescription());
                    community.setColor(communityBean.getColor());
                    community.setSpaces(StringUtils.createCommaSeperatedString(communityBean.getSpaces()));
                    community.setManagerGroups(StringUtils.createCommaSeperatedString(communityBean.getManagerGroups()));
                    community.save();
                    sortedCommunities.add(community);
                    // Renumbers every community by list index. Existing positions 0, 2 and 5 plus
                    // the new row become 0, 1, 2 and 3.
                    for (Community sortedCommunity : sortedCommunities) {
                        sortedCommunity.setPos(sortedCommunities.indexOf(sortedCommunity));
                        sortedCommunity.save();
                    }

                    return community;
                }
            });
        }

        return communityResult;
    }

    /**
     * Same pos-ordered loading as getCommunities but keeps entities, so their pos can be
     * rewritten. Rows sharing a pos collapse here too.
     */
    private static List<Community> getSortedCommunities(ActiveObjects ao) {
        Map<Integer, Community> sortedCommunities = Maps.newTreeMap();
        Community[] communityEntities = ao.find(Community.class);
        for (Community community : communityEntities) {
            sortedCommunities.put(community.getPos(), community);
        }
        return Lists.newArrayList(sortedCommunities.values());
    }

    /**
     * Shared core of all reordering calls. It loads rows in pos order, lets the callback rearrange
     * the list in place, then saves each row's new index as its pos. It opens no transaction
     * itself, so callers wrap it in executeInTransaction.
     */
    private static void performCommunityOrdering(ActiveObjects ao, long id,
                                                 OrderingTransaction callback) {

        Community communityToSort = null;
        Community[] communityEntities = ao.find(Community.class);
        Map<Integer, Community> sortedCommunities = Maps.newTreeMap();
        for (Community community : communityEntities) {
            sortedCommunities.put(community.getPos(), community);
            // If no row has this id, communityToSort stays null and is passed to the callback as
            // null.
            if (community.getId() == id) {
                communityToSort = community;
            }
        }


        List<Community> sortedCommunitiesList = Lists.newArrayList(sortedCommunities.values());

        // The callback's return value is ignored. Only in-place changes to sortedCommunitiesList
        // are persisted below.
        callback.doTransaction(sortedCommunitiesList, communityToSort);

        // persist the new order as each community's index in the reordered list
        for (Community community : sortedCommunitiesList) {
            community.setPos(sortedCommunitiesList.indexOf(community));
            community.save();
        }
    }


    /**
     * Moves one community a step using CollectionReorderer.increasePosition, then persists all
     * positions atomically.
     */
    public static void increaseCommunitySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                performCommunityOrdering(ao, id, new OrderingTransaction() {
                    @Override
                    public List<Community> doTransaction(List<Community> sortedCommunities,
                                                         Community communityToSort) {
                        CollectionReorderer<Community> collectionReorderer = new CollectionReorderer<Community>();
                        collectionReorderer.increasePosition(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });
                return null;
            }
        });

    }

    /**
     * Same flow as increaseCommunitySequence but steps the community with decreasePosition.
     */
    public static void decreaseCommunitySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                performCommunityOrdering(ao, id, new OrderingTransaction() {
                    @Override
                    public List<Community> doTransaction(List<Community> sortedCommunities,
                                                         Community communityToSort) {
                        CollectionReorderer<Community> collectionReorderer = new CollectionReorderer<Community>();
                        collectionReorderer.decreasePosition(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Moves the community to the front of the list, so it ends with pos 0 after renumbering.
     */
    public static void moveToStartCommunitySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                performCommunityOrdering(ao, id, new OrderingTransaction() {
                    @Override
                    public List<Community> doTransaction(List<Community> sortedCommunities,
                                                         Community communityToSort) {
                        CollectionReorderer<Community> collectionReorderer = new CollectionReorderer<Community>();
                        collectionReorderer.moveToStart(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Moves the community to the back of the list, so it ends with the highest pos.
     */
    public static void moveToEndCommunitySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                performCommunityOrdering(ao, id, new OrderingTransaction() {
                    @Override
                    public List<Community> doTransaction(List<Community> sortedCommunities,
                                                         Community communityToSort) {
                        CollectionReorderer<Community> collectionReorderer = new CollectionReorderer<Community>();
                        collectionReorderer.moveToEnd(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Places community id directly after community afterId in the ordering.
     */
    public static void moveCommunityAfter(final ActiveObjects ao, final long id, final long afterId) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                performCommunityOrdering(ao, id, new OrderingTransaction() {
                    @Override
                    public List<Community> doTransaction(List<Community> sortedCommunities,
                                                         Community communityToSort) {
                        CollectionReorderer<Community> collectionReorderer = new CollectionReorderer<Community>();
                        // The anchor is looked up separately from the sorted list by its own id.
                        Community afterCommunity = ao.get(Community.class, afterId);
                        if (afterCommunity != null) {
                            collectionReorderer.moveToPositionAfter(
                                    sortedCommunities, communityToSort, afterCommunity);
                        } else {
                            // An unknown afterId is treated as "put first", so callers can pass a
                            // non-existent id to move a community to the start.
                            collectionReorderer.moveToStart(sortedCommunities, communityToSort);
                        }
                        return sortedCommunities;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Removes every community row without opening a transaction. It is package-private, so only
     * code in this package can call it.
     */
    static void deleteAllCommunities(ActiveObjects ao) {
        Community[] communities = ao.find(Community.class);
        for (Community community : communities) {
            ao.delete(community);
        }
        // Flushes pending ActiveObjects changes after the deletes.
        ao.flushAll();
    }

    /**
     * Callback that receives the communities in pos order and the one to move, and rearranges the
     * list in place. performCommunityOrdering then persists the resulting order.
     */
    public static interface OrderingTransaction {
        public List<Community> doTransaction(List<Community> sortedCommunities,
                                             Community communityToSort);
    }
}
