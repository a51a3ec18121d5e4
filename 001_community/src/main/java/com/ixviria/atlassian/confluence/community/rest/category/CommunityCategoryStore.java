/*
 * Maps CommunityCategory entities to CommunityCategoryBean values and back through ActiveObjects,
 * using only static methods. Order is kept in each entity's integer pos: reads sort by it through
 * a TreeMap, and creation and every move rewrite all positions to list indexes 0..n-1 within one
 * transaction. Create and modify first pass the bean through validateCategory, whose Result
 * carries the bean and any name errors. Reordering is shared by performCategoryOrdering, which
 * loads the sorted list, lets an OrderingTransaction rearrange it in place, then saves the new
 * indexes.
 */
package com.ixviria.atlassian.confluence.community.rest.category;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.ixviria.atlassian.confluence.community.model.CommunityCategory;
import com.ixviria.atlassian.confluence.community.rest.Result;
import com.ixviria.atlassian.confluence.community.util.CollectionReorderer;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommunityCategoryStore {


    public static CommunityCategoryBean getCategory(ActiveObjects ao, Long id) {
        CommunityCategoryBean bean = null;
        // When no entity is found the bean stays null and null is returned.
        CommunityCategory category = ao.get(CommunityCategory.class, id);
        if (category != null) {
            bean = new CommunityCategoryBean(
                    category.getId(),
                    category.getName(),
                    category.getDescription(),
                    category.getColor(),
                    category.getGroups()
            );
        }

        return bean;
    }
    public static List<CommunityCategoryBean> getCategories(ActiveObjects ao) {
        CommunityCategory[] communitiesEntities = ao.find(CommunityCategory.class);
        // Keyed by pos so values come out in ascending position; if two entities share a pos, the
        // one read later replaces the earlier, and only one of them appears in the result.
        Map<Integer, CommunityCategoryBean> categories = Maps.newTreeMap();

        for (CommunityCategory category: communitiesEntities) {
            categories.put(category.getPos(), new CommunityCategoryBean(
                    category.getId(),
                    category.getName(),
                    category.getDescription(),
                    category.getColor(),
                    category.getGroups()
            ));
        }
        ArrayList<CommunityCategoryBean> categoriesBean = Lists.newArrayList(categories.values());
        return categoriesBean;
    }

    /**
     * action is compared against "add" and "modify"; any other value gets only the duplicate-name
     * check.
     */
    public static Result<CommunityCategoryBean> validateCategory(ActiveObjects ao, CommunityCategoryBean category, String action) {
        List<CommunityCategoryBean> categories = getCategories(ao);
        Result.Builder<CommunityCategoryBean> communityBuilder = new Result.Builder<>();
        communityBuilder.setResult(category);
        for (CommunityCategoryBean currCommunity : categories) {
            // Counts as a duplicate only when the ids differ; on add the bean id may be unset, and
            // then any same-named category conflicts. Each match adds its own error.
            if (currCommunity.getName().equals(category.getName()) && !currCommunity.getId().equals(category.getId())) {
                communityBuilder.addError("name", "You have another Community Category with the same name");
            }
        }
        // On modify a null name means keep the current one, so only an explicit empty string is
        // rejected.
        if (action.equals("modify") && category.getName() != null && category.getName().isEmpty()) {
            communityBuilder.addError("name", "Community Category name is required!");
        }
        // On add the name must be present and non-empty.
        if (action.equals("add") && (category.getName() == null || category.getName().isEmpty())) {
            communityBuilder.addError("name", "Community Category name is required!");
        }
        return communityBuilder.build();
    }

    /**
     * Copies only non-null name, description and color onto category and returns that same object;
     * an empty string counts as a value, and groups are never merged here.
     */
    public static CommunityCategoryBean mergeBeans(CommunityCategoryBean category, CommunityCategoryBean modifications) {
        if (modifications.getName() != null) {
            category.setName(modifications.getName());
        }

        if (modifications.getDescription() != null) {
            category.setDescription(modifications.getDescription());
        }
        if (modifications.getColor() != null) {
            category.setColor(modifications.getColor());
        }

        return category;
    }

    /**
     * Saves name, description and color only, leaving groups and pos untouched; an unknown id is
     * skipped and the bean is still returned.
     */
    private static CommunityCategoryBean updateCategory(ActiveObjects ao, CommunityCategoryBean categoryBean) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
                CommunityCategory category = ao.get(CommunityCategory.class, categoryBean.getId());
                if (category != null) {
                    category.setName(categoryBean.getName());
                    category.setDescription(categoryBean.getDescription());
                    category.setColor(categoryBean.getColor());
                    category.save();
                }

                return null;
            }
        });
        return categoryBean;
    }

    /**
     * Writes the groups column alone, with the same skip for an unknown id as updateCategory.
     */
    public static CommunityCategoryBean updateCategorySubscribers(ActiveObjects ao, CommunityCategoryBean categoryBean) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
                CommunityCategory category = ao.get(CommunityCategory.class, categoryBean.getId());
                if (category != null) {
                    category.setGroups(categoryBean.getGroups());
                    category.save();
                }

                return null;
            }
        });
        return categoryBean;
    }

    /**
     * The remaining categories keep their positions, gap included, until the next create or move
     * renumbers them.
     */
    public static void deleteCategory(ActiveObjects ao, Long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
                CommunityCategory category = ao.get(CommunityCategory.class, id);
                if (category != null) {
                    ao.delete(category);
                }
                return null;
            }
        });
    }

    public static Result<CommunityCategoryBean> mergeModsIntoCategory(ActiveObjects ao, CommunityCategoryBean category, CommunityCategoryBean modifications) {
        // Giving modifications the stored id makes the duplicate check skip the category itself;
        // saving category 3 under its current name gives no error.
        modifications.setId(category.getId());
        Result<CommunityCategoryBean> communityResult = validateCategory(ao, modifications,"modify");
        if (communityResult.isValid()) {
            // The result is the modifications bean, so only its non-null fields replace the stored
            // values before the full write.
            category = mergeBeans(category, communityResult.getResult());
            updateCategory(ao, category);
            communityResult.setResult(category);
        }

        return communityResult;
    }

    public static Result<CommunityCategoryBean> createNewCategoryFromBean(final ActiveObjects ao, final CommunityCategoryBean categoryBean) {
        final Result<CommunityCategoryBean> categoryResult = validateCategory(ao, categoryBean, "add");
        if (categoryResult.isValid()) {
            ao.executeInTransaction(new TransactionCallback<CommunityCategory>() {
                public CommunityCategory doInTransaction() {
                    // Read before create, so the new entity is not yet in the list and can be
                    // appended last.
                    List<CommunityCategory> sortedCommunities = getSortedCategories(ao);
                    CommunityCategory category = ao.create(CommunityCategory.class);
                    // Writes the generated id back into the caller's bean, which the resource then
                    // returns.
                    categoryBean.setId(category.getId());
                    category.setName(categoryBean.getName());
                    category.setDescription(categoryBean.getDescription());
                    category.setColor(categoryBean.getColor());
                    category.setGroups(categoryBean.getGroups());
                    category.save();
                    sortedCommunities.add(category);
                    // Renumbers every category to its list index: stored positions 0, 2 and 5
                    // become 0, 1 and 2, and the new category gets 3.
                    for (CommunityCategory sortedCategory : sortedCommunities) {
                        sortedCategory.setPos(sortedCommunities.indexOf(sortedCategory));
                        sortedCategory.save();
                    }
                    return category;
                }
            });
        }

        return categoryResult;
    }

    /**
     * Same pos-keyed TreeMap as getCategories, but returns the entities themselves so their
     * positions can be rewritten.
     */
    private static List<CommunityCategory> getSortedCategories(ActiveObjects ao) {
        Map<Integer, CommunityCategory> sortedCommunities = Maps.newTreeMap();
        CommunityCategory[] communityEntities = ao.find(CommunityCategory.class);

        for (CommunityCategory category : communityEntities) {
            sortedCommunities.put(category.getPos(), category);
        }

        return Lists.newArrayList(sortedCommunities.values());
    }

    /**
     * Expects to run inside a transaction, which each caller opens; communityToSort stays null
     * when no entity has the id and is passed on as null.
     */
    private static void performCategoryOrdering(ActiveObjects ao, long id, OrderingTransaction callback) {
        CommunityCategory communityToSort = null;
        CommunityCategory[] communityEntities = ao.find(CommunityCategory.class);
        Map<Integer, CommunityCategory> sortedCommunities = Maps.newTreeMap();
        for (CommunityCategory category : communityEntities) {
            sortedCommunities.put(category.getPos(), category);
            if (category.getId() == id) {
                communityToSort = category;
            }
        }

        List<CommunityCategory> sortedCommunitiesList = Lists.newArrayList(sortedCommunities.values());
        // The callback's return value is not used; it must rearrange sortedCommunitiesList in
        // place for the renumbering below to see the change.
        callback.doTransaction(sortedCommunitiesList, communityToSort);
        // Store each category's new index as its position
        for (CommunityCategory category : sortedCommunitiesList) {
            category.setPos(sortedCommunitiesList.indexOf(category));
            category.save();
        }

    }

    /**
     * The resource calls this for Position.Earlier; the step itself is
     * CollectionReorderer.increasePosition.
     */
    public static void increaseCategorySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
                performCategoryOrdering(ao, id, new OrderingTransaction() {
                    public List<CommunityCategory> doTransaction(List<CommunityCategory> sortedCommunities, CommunityCategory communityToSort) {
                        CollectionReorderer<CommunityCategory> collectionReorderer = new CollectionReorderer<>();
                        collectionReorderer.increasePosition(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });
                return null;
            }
        });
    }

    /**
     * The resource calls this for Position.Later, through decreasePosition.
     */
    public static void decreaseCategorySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
                performCategoryOrdering(ao, id, new OrderingTransaction() {
                    public List<CommunityCategory> doTransaction(List<CommunityCategory> sortedCommunities, CommunityCategory communityToSort) {
                        CollectionReorderer<CommunityCategory> collectionReorderer = new CollectionReorderer<>();
                        collectionReorderer.decreasePosition(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Used for Position.First and as the fallback in moveCategoryAfter.
     */
    public static void moveToStartCategorySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
                performCategoryOrdering(ao, id, new OrderingTransaction() {
                    public List<CommunityCategory> doTransaction(List<CommunityCategory> sortedCommunities, CommunityCategory communityToSort) {
                        CollectionReorderer<CommunityCategory> collectionReorderer = new CollectionReorderer<>();
                        collectionReorderer.moveToStart(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Used for Position.Last.
     */
    public static void moveToEndCategorySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
                performCategoryOrdering(ao, id, new OrderingTransaction() {
                    public List<CommunityCategory> doTransaction(List<CommunityCategory> sortedCommunities, CommunityCategory communityToSort) {
                        CollectionReorderer<CommunityCategory> collectionReorderer = new CollectionReorderer<>();
                        collectionReorderer.moveToEnd(sortedCommunities, communityToSort);
                        return sortedCommunities;
                    }
                });
                return null;
            }
        });
    }

    /**
     * afterId is looked up on its own, apart from the sorted list; if no category has it, the
     * category moves to the start instead.
     */
    public static void moveCategoryAfter(final ActiveObjects ao, final long id, final long afterId) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
                performCategoryOrdering(ao, id, new OrderingTransaction() {
                    public List<CommunityCategory> doTransaction(List<CommunityCategory> sortedCommunities, CommunityCategory communityToSort) {
                        CollectionReorderer<CommunityCategory> collectionReorderer = new CollectionReorderer<>();
                        CommunityCategory afterCommunity = ao.get(CommunityCategory.class, afterId);
                        if (afterCommunity != null) {
                            collectionReorderer.moveToPositionAfter(sortedCommunities, communityToSort, afterCommunity);
                        } else {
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
     * Deletes without opening a transaction and without renumbering, then calls flushAll on the
     * handle once the loop ends.
     */
    static void deleteAllCategories(ActiveObjects ao) {
        CommunityCategory[] categories = ao.find(CommunityCategory.class);
        for (CommunityCategory category : categories) {
            ao.delete(category);
        }
        ao.flushAll();
    }

    /**
     * Receives the pos-sorted list and the target entity, which may be null; every implementation
     * here changes the list in place and returns it.
     */
    public interface OrderingTransaction {
        List<CommunityCategory> doTransaction(List<CommunityCategory> sortedCommunities, CommunityCategory communityToSort);
    }
}
