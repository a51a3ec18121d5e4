/*
 * Persists and orders criteria stored as ActiveObjects entities, converting them to
 * EvaluationCreteriaBean for callers. Reads sort entities by their integer pos field through a
 * TreeMap, so list order is display order. Creation and edits pass through
 * validateEvaluationCreteria first and are written only when the returned Result is valid. Every
 * reorder operation wraps performEvaluationCreteriaOrdering in a transaction: it loads the
 * entities sorted by pos, lets an OrderingTransaction callback rearrange that list with
 * CollectionReorderer, then rewrites pos as each entity's list index so positions run contiguously
 * from 0.
 */
package com.ixviria.atlassian.confluence.community.rest.evaluation.creteria;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.ixviria.atlassian.confluence.community.model.EvaluationCreteria;
import com.ixviria.atlassian.confluence.community.rest.Result;
import com.ixviria.atlassian.confluence.community.util.CollectionReorderer;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.java.ao.DBParam;
import net.java.ao.RawEntity;

public class EvaluationCreteriaStore {

	/**
	 * Returns null rather than throwing when no entity has the id.
	 */
	public static EvaluationCreteriaBean getEvaluationCreteria(
			ActiveObjects ao, final Long id) {
		EvaluationCreteria creteria = ao.get(EvaluationCreteria.class, id);
		if (creteria == null) {
			return null;
		}
		return new EvaluationCreteriaBean(creteria.getId(), creteria.getName(),
				creteria.getDescription());
	}

	public static List<EvaluationCreteriaBean> getAllEvaluationCreterias(
			ActiveObjects ao) {
		EvaluationCreteria[] communitiesEntities = ao
				.find(EvaluationCreteria.class);
		// TreeMap keyed by pos yields beans in ascending pos order; if two entities share a pos,
		// the later one found replaces the earlier.
		Map<Integer, EvaluationCreteriaBean> communities = Maps.newTreeMap();
		for (EvaluationCreteria creteria : communitiesEntities) {
			communities.put(
					creteria.getPos(),
					new EvaluationCreteriaBean(creteria.getId(), creteria
							.getName(), creteria.getDescription()));
		}
		ArrayList<EvaluationCreteriaBean> communityBeans = Lists
				.newArrayList(communities.values());
		return communityBeans;
	}
	/**
	 * Pairs the i-th value in evaluation with the i-th entity in find order, not pos order, so the
	 * list needs at least one entry per stored criterion or get(i) throws
	 * IndexOutOfBoundsException. The result is then sorted by pos like getAllEvaluationCreterias.
	 */
	public static List<EvaluationCreteriaBean> getAllEvaluationCreteriasWithValue(
			ActiveObjects ao, List<Integer> evaluation) {
		EvaluationCreteria[] communitiesEntities = ao
				.find(EvaluationCreteria.class);
		Map<Integer, EvaluationCreteriaBean> communities = Maps.newTreeMap();
		for (int i = 0; i < communitiesEntities.length; i++) {
			communities.put(
					communitiesEntities[i].getPos(),
					new EvaluationCreteriaBean(communitiesEntities[i].getId(), communitiesEntities[i]
							.getName(), communitiesEntities[i].getDescription(), evaluation.get(i) ));
		}
		ArrayList<EvaluationCreteriaBean> communityBeans = Lists
				.newArrayList(communities.values());
		return communityBeans;
	}

	/**
	 * Collects every rule violation into one Result whose payload is the given bean; action "add"
	 * or "modify" selects which name rule applies.
	 */
	public static Result<EvaluationCreteriaBean> validateEvaluationCreteria(
			ActiveObjects ao, final EvaluationCreteriaBean creteria, String action) {
		List<EvaluationCreteriaBean> communities = getAllEvaluationCreterias(ao);
		Result.Builder<EvaluationCreteriaBean> communityBuilder = new Result.Builder<EvaluationCreteriaBean>();
		communityBuilder.setResult(creteria);
		for (EvaluationCreteriaBean currEvaluationCreteria : communities) {
			// Comparing ids excludes the criterion itself, so saving a criterion with its own
			// current name is not reported as a duplicate.
			if (currEvaluationCreteria.getName().equals(creteria.getName()) && !currEvaluationCreteria.getId().equals(creteria.getId())) {
				communityBuilder.addError("name",
						"You have another criteria with the same name");
			}
		}
		// On modify a null name means leave unchanged and passes; only an explicit empty string is
		// rejected. On add, null and empty are both rejected.
		if (action.equals("modify") && creteria.getName() != null
				&& creteria.getName().isEmpty()) {
			communityBuilder.addError("name", "Evaluation Criteria name is required!");
		}
		if (action.equals("add") && (creteria.getName() == null || creteria.getName().isEmpty())) {
			communityBuilder.addError("name", "Evaluation Criteria name is required!");
		}
		return communityBuilder.build();
	}

	/**
	 * Copies only the non-null fields of modifications onto creteria and returns the same object,
	 * so absent fields keep their stored values.
	 */
	public static EvaluationCreteriaBean mergeBeans(
			EvaluationCreteriaBean creteria,
			EvaluationCreteriaBean modifications) {
		if (modifications.getName() != null) {
			creteria.setName(modifications.getName());
		}
		if (modifications.getDescription() != null) {
			creteria.setDescription(modifications.getDescription());
		}
		return creteria;
	}

	/**
	 * Overwrites both name and description of the stored entity from the bean; a missing entity is
	 * skipped and the bean is still returned.
	 */
	private static EvaluationCreteriaBean updateEvaluationCreteria(
			final ActiveObjects ao, final EvaluationCreteriaBean creteriaBean) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				EvaluationCreteria creteria = ao.get(
						EvaluationCreteria.class, creteriaBean.getId());
				if (creteria != null) {
					creteria.setName(creteriaBean.getName());
					creteria.setDescription(creteriaBean.getDescription());
					creteria.save();
				}
				return null;
			}
		});
		return creteriaBean;
	}

	/**
	 * Deleting an id that has no entity does nothing.
	 */
	public static void deleteEvaluationCreteria(final ActiveObjects ao,
			final Long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				EvaluationCreteria creteria = ao.get(
						EvaluationCreteria.class, id);
				if (creteria != null) {
					ao.delete(creteria);
				}
				return null;
			}
		});
	}

	public static Result<EvaluationCreteriaBean> mergeModsIntoEvaluationCreteria(
			ActiveObjects ao, EvaluationCreteriaBean creteria,
			EvaluationCreteriaBean modifications) {
		// Giving modifications the target's id makes the duplicate-name check skip the criterion
		// being edited.
		modifications.setId(creteria.getId());
		Result<EvaluationCreteriaBean> communityResult = validateEvaluationCreteria(
				ao, modifications, "modify");
		if (communityResult.isValid()) {
			// The Result first holds the modifications bean; after merging it is switched to the
			// full merged bean so callers get the complete saved state.
			creteria = mergeBeans(creteria, communityResult.getResult());
			updateEvaluationCreteria(ao, creteria);
			communityResult.setResult(creteria);
		}
		return communityResult;
	}

	public static Result<EvaluationCreteriaBean> createNewEvaluationCreteriaFromBean(
			final ActiveObjects ao, final EvaluationCreteriaBean creteriaBean) {
		final Result<EvaluationCreteriaBean> communityResult = validateEvaluationCreteria(
				ao, creteriaBean, "add");
		if (communityResult.isValid()) {
			ao.executeInTransaction(new TransactionCallback<EvaluationCreteria>() {
				@Override
				public EvaluationCreteria doInTransaction() {
					// The existing list is read before the new entity is created, so the new one
					// is not in it until it is appended below.
					List<EvaluationCreteria> sortedCommunities = getSortedEvaluationCreterias(ao);
					EvaluationCreteria creteria = ao.create(EvaluationCreteria.class);
					// Copies the generated id back into the caller's bean, which is also the
					// Result's payload.
					creteriaBean.setId(creteria.getId());
					creteria.setName(creteriaBean.getName());
					creteria.setDescription(creteriaBean
							.getDescription());
					creteria.save();
					sortedCommunities.add(creteria);
					// Renumbers everything to its list index; for example stored pos 0, 2, 5
					// become 0, 1, 2 and the new criterion gets 3.
					for (EvaluationCreteria sortedEvaluationCreteria : sortedCommunities)
					{
						sortedEvaluationCreteria.setPos(sortedCommunities
								.indexOf(sortedEvaluationCreteria));
						sortedEvaluationCreteria.save();
					}
					return creteria;
				}
			});
		}
		return communityResult;
	}

	private static List<EvaluationCreteria> getSortedEvaluationCreterias(
			ActiveObjects ao) {
		Map<Integer, EvaluationCreteria> sortedCommunities = Maps
				.newTreeMap();
		EvaluationCreteria[] communityEntities = ao
				.find(EvaluationCreteria.class);
		for (EvaluationCreteria creteria : communityEntities) {
			sortedCommunities.put(creteria.getPos(), creteria);
		}
		return Lists.newArrayList(sortedCommunities.values());
	}

	/**
	 * Runs inside the caller's transaction. The callback's return value is ignored, so it must
	 * rearrange sortedCommunities in place. communityToSort stays null if no entity has the id.
	 */
	private static void performEvaluationCreteriaOrdering(ActiveObjects ao,
			long id, OrderingTransaction callback) {
		EvaluationCreteria communityToSort = null;
		EvaluationCreteria[] communityEntities = ao
				.find(EvaluationCreteria.class);
		Map<Integer, EvaluationCreteria> sortedCommunities = Maps
				.newTreeMap();
		for (EvaluationCreteria creteria : communityEntities) {
			sortedCommunities.put(creteria.getPos(), creteria);
			if (creteria.getId() == id) {
				communityToSort = creteria;
			}
		}
		List<EvaluationCreteria> sortedCommunitiesList = Lists
				.newArrayList(sortedCommunities.values());
		callback.doTransaction(sortedCommunitiesList, communityToSort);
		// Renumbering by index closes any gaps; for example, moving C of A(0), B(1), C(2) to the
		// start saves C=0, A=1, B=2.
		for (EvaluationCreteria creteria : sortedCommunitiesList) {
			creteria.setPos(sortedCommunitiesList.indexOf(creteria));
			creteria.save();
		}
	}

	/**
	 * This and the following sequence operations share one pattern: a transaction, a reorder
	 * callback, and a single CollectionReorderer call on the sorted list.
	 */
	public static void increaseEvaluationCreteriaSequence(final ActiveObjects ao,
			final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				performEvaluationCreteriaOrdering(ao, id,
						new OrderingTransaction() {
							@Override
							public List<EvaluationCreteria> doTransaction(
									List<EvaluationCreteria> sortedCommunities,
									EvaluationCreteria communityToSort) {
								CollectionReorderer<EvaluationCreteria> collectionReorderer = new CollectionReorderer<EvaluationCreteria>();
								collectionReorderer.increasePosition(
										sortedCommunities, communityToSort);
								return sortedCommunities;
							}
						});
				return null;
			}
		});
	}

	public static void decreaseEvaluationCreteriaSequence(final ActiveObjects ao,
			final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				performEvaluationCreteriaOrdering(ao, id,
						new OrderingTransaction() {
							@Override
							public List<EvaluationCreteria> doTransaction(
									List<EvaluationCreteria> sortedCommunities,
									EvaluationCreteria communityToSort) {
								CollectionReorderer<EvaluationCreteria> collectionReorderer = new CollectionReorderer<EvaluationCreteria>();
								collectionReorderer.decreasePosition(
										sortedCommunities, communityToSort);
								return sortedCommunities;
							}
						});
				return null;
			}
		});
	}

	public static void moveToStartEvaluationCreteriaSequence(final ActiveObjects ao,
			final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				performEvaluationCreteriaOrdering(ao, id,
						new OrderingTransaction() {
							@Override
							public List<EvaluationCreteria> doTransaction(
									List<EvaluationCreteria> sortedCommunities,
									EvaluationCreteria communityToSort) {
								CollectionReorderer<EvaluationCreteria> collectionReorderer = new CollectionReorderer<EvaluationCreteria>();
								collectionReorderer.moveToStart(
										sortedCommunities, communityToSort);
								return sortedCommunities;
							}
						});
				return null;
			}
		});
	}

	public static void moveToEndEvaluationCreteriaSequence(final ActiveObjects ao,
			final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				performEvaluationCreteriaOrdering(ao, id,
						new OrderingTransaction() {
							@Override
							public List<EvaluationCreteria> doTransaction(
									List<EvaluationCreteria> sortedCommunities,
									EvaluationCreteria communityToSort) {
								CollectionReorderer<EvaluationCreteria> collectionReorderer = new CollectionReorderer<EvaluationCreteria>();
								collectionReorderer.moveToEnd(sortedCommunities,
										communityToSort);
								return sortedCommunities;
							}
						});
				return null;
			}
		});
	}

	public static void moveEvaluationCreteriaAfter(final ActiveObjects ao, final long id,
			final long afterId) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				performEvaluationCreteriaOrdering(ao, id,
						new OrderingTransaction() {
							@Override
							public List<EvaluationCreteria> doTransaction(
									List<EvaluationCreteria> sortedCommunities,
									EvaluationCreteria communityToSort) {
								CollectionReorderer<EvaluationCreteria> collectionReorderer = new CollectionReorderer<EvaluationCreteria>();
								// Looks up the anchor by id; when it does not exist the criterion
								// is moved to the start instead.
								EvaluationCreteria afterEvaluationCreteria = ao.get(
										EvaluationCreteria.class, afterId);
								if (afterEvaluationCreteria != null) {
									collectionReorderer
											.moveToPositionAfter(sortedCommunities,
													communityToSort,
													afterEvaluationCreteria);
								} else {
									collectionReorderer.moveToStart(
											sortedCommunities, communityToSort);
								}
								return sortedCommunities;
							}
						});
				return null;
			}
		});
	}

	/**
	 * Deletes every criterion without opening its own transaction, then flushes the entities
	 * ActiveObjects has cached.
	 */
	static void deleteAllEvaluationCreterias(ActiveObjects ao) {
		EvaluationCreteria communities[] = ao.find(EvaluationCreteria.class);
		for (EvaluationCreteria creteria : communities) {
			ao.delete(creteria);
		}
		ao.flushAll();
	}

	/**
	 * Callback for performEvaluationCreteriaOrdering; implementations reorder the given list in
	 * place, since only that list, not the returned one, is renumbered and saved.
	 */
	public interface OrderingTransaction {
		/**
		 * Do an ordering transaction
		 * 
		 * @param sortedCommunities
		 *            A list of the criteria sorted into order (by pos field)
		 * @param communityToSort
		 *            The criteria that is being worked on
		 * @return The sorted list of criteria
		 */
		public List<EvaluationCreteria> doTransaction(
				List<EvaluationCreteria> sortedCommunities,
				EvaluationCreteria communityToSort);
	}
}
