/*
 * Reads and writes CommunityStatus entities through ActiveObjects and converts them to
 * IdeaStatusBean objects. Read methods load every entity and sort it by position through a
 * TreeMap, so the list index follows the position, and the next and previous lookups walk that
 * sorted list. Writes validate a bean first, then change entities inside executeInTransaction.
 * Creation appends the new status and renumbers every position from 0, while updates copy only
 * name, description and colour. Outcomes and validation errors travel back in a Result.
 */
package com.ixviria.atlassian.confluence.community.rest.ideaworkflow;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.ixviria.atlassian.confluence.community.model.CommunityStatus;
import com.ixviria.atlassian.confluence.community.rest.Result;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class IdeaStatusStore
{
	/**
	 * Returns the index whose id equals the given one, with Objects.equals letting null ids
	 * compare without failing. An id found nowhere gives 0, the same as the first entry.
	 */
	private static int getCurrentStatusInList (List<IdeaStatusBean> orderedStatus, Long id)
	{
		for (int i = 0; i < orderedStatus.size(); i++)
		{

			if (Objects.equals(orderedStatus.get(i).getId(), id))
			{
				return i;
			}
		}

		return 0;
	}

	public static IdeaStatusBean getNextStatusId(final ActiveObjects ao, Long id)
	{
		List<IdeaStatusBean> orderedStatus = getAllStatus(ao);
		IdeaStatusBean currentStatus = getStatus(ao, id);

		// Get current status in list.
		int currentStatusInList = getCurrentStatusInList(orderedStatus, currentStatus.getId());

		// With statuses at indexes 0, 1 and 2, a status at index 2 is last and gets null, while
		// one at index 0 returns the entry at index 1.
		if (orderedStatus.size() - 1 == currentStatusInList)
			return null;
		
		return (orderedStatus.get(currentStatusInList + 1));
	}

	public static IdeaStatusBean getPreviousStatusId(final ActiveObjects ao, Long id)
	{
		List<IdeaStatusBean> orderedStatus = getAllStatus(ao);
		
		IdeaStatusBean currentStatus = getStatus(ao, id);

		// Get current status in list.
		int currentStatusInList = getCurrentStatusInList(orderedStatus, currentStatus.getId());

		// Indexes 0 and 1 both give null, so the entry at index 0 is never returned. A status at
		// index 2 returns index 1.
		if (currentStatusInList <= 1)
			return null;
		
		return (orderedStatus.get(currentStatusInList - 1));
	}
	
	public static IdeaStatusBean getStatus(final ActiveObjects ao, Long id)
	{
		 CommunityStatus status = ao.get(CommunityStatus.class, id);
		 
		 // Null when no entity has this id, and since getNextStatusId and getPreviousStatusId read
		 // the returned id, they need an existing status id.
		 if (status != null)
	          return new IdeaStatusBean(id, status.getPos(),
	        		  				status.getName(), status.getDescription(), status.getColor());
		 else
			 return null;
	}
	
	public static List<IdeaStatusBean> getAllStatus(final ActiveObjects ao)
	{
		CommunityStatus[] communitiesEntities = ao.find(CommunityStatus.class);
		// Keyed by position so values come out in ascending order, and two entities sharing a
		// position keep only the one seen last.
		Map<Integer, IdeaStatusBean> listStatus = Maps.newTreeMap();
		for (CommunityStatus status : communitiesEntities)
		{
			listStatus.put(status.getPos(), new IdeaStatusBean(status.getId(), 
					  status.getPos(), status.getName(), status.getDescription(), status.getColor()));
		}
		
		return Lists.newArrayList(listStatus.values());
	}
	
	public static List<IdeaStatusBean> getActiveStatus(final ActiveObjects ao)
	{
		CommunityStatus[] communitiesEntities = ao.find(CommunityStatus.class);
		
		Map<Integer, IdeaStatusBean> listStatus = Maps.newTreeMap();
		
		// Position 0 is not an active status.
		for (CommunityStatus status : communitiesEntities)
		{						
			int pos = status.getPos();
			if (pos != 0)
			{
				listStatus.put(pos, new IdeaStatusBean(status.getId(), 
						  status.getPos(), status.getName(), status.getDescription(), status.getColor()));
			}
		}
		
		return Lists.newArrayList(listStatus.values());
	}
		  
	 public static Result<IdeaStatusBean> validateCommunityStatus(final ActiveObjects ao, final IdeaStatusBean status, String action)
	  {
	    final List<IdeaStatusBean> communities = getAllStatus(ao);
	    Result.Builder<IdeaStatusBean> statusBuilder = new Result.Builder<>();
	    statusBuilder.setResult(status);

	    // The duplicate-name check skips the status with the same id, so an edited status may keep
	    // its own name. For a new bean with a null id, every status with that name counts as a
	    // clash.
	    for (IdeaStatusBean currCommunityStatus : communities)
	    	if (currCommunityStatus.getName().equals(status.getName()) && !currCommunityStatus.getId().equals(status.getId()))
	                statusBuilder.addError("name", "You have another status with the same name");

	    // On modify, a null name means the name is left unchanged, so only an explicit empty
	    // string is rejected. On add, both null and empty are rejected.
	    if (action.equals("modify") && 
	    	status.getName() != null && 
	    		status.getName().isEmpty())
	    	statusBuilder.addError("name", "Status name is required!");
	    
	    if (action.equals("add") && 
	    	    (status.getName() == null || status.getName().isEmpty()))
    	    statusBuilder.addError("name", "Status name is required!");

	    return statusBuilder.build();
	  }

	 public static IdeaStatusBean mergeBeans(IdeaStatusBean status,
               IdeaStatusBean modifications)
	 {
		 // Copies each non-null field of modifications onto status in place and returns that same
		 // object. Null fields keep their value, and id and position are untouched.
		 if (modifications.getName() != null)
		 {
		   status.setName(modifications.getName());
	 	 }
		 
		 if (modifications.getDescription() != null)
		 {
		   status.setDescription(modifications.getDescription());
		 }
		 
		 if (modifications.getColor() != null)
		 {
		   status.setColor(modifications.getColor());
		 }
	 
		 return status;
	 }

	 private static IdeaStatusBean updateCommunityStatus(final ActiveObjects ao, final IdeaStatusBean communityBean)
	 {
		 ao.executeInTransaction(new TransactionCallback<Void>()
		    {
		      public Void doInTransaction()
		      {
		        // If the entity no longer exists, nothing is written, yet the bean is still
		        // returned.
		        CommunityStatus  status = ao.get(CommunityStatus.class, communityBean.getId());
		       
		        if (status != null) 
		        {	
		          status.setName(communityBean.getName());
		          status.setDescription(communityBean.getDescription());
		          status.setColor(communityBean.getColor());
		          status.save();
		        }
		        
		        return null;
		      }
		    });
		    return communityBean;
	 }
	
	 public static Result<IdeaStatusBean> deleteCommunityStatus(final ActiveObjects ao, final Long id)
	  {
	    // Errors are added to this builder from inside the callback, so it is built only after the
	    // transaction ends. An id with no entity leaves it empty, which gives a valid result.
	    final Result.Builder<IdeaStatusBean> statusBuilder = new Result.Builder<>();
	    
	    ao.executeInTransaction(new TransactionCallback<Void>()
	    {
	      public Void doInTransaction()
	      {
	     
	    	CommunityStatus status = ao.get(CommunityStatus.class, id);
	    	
	        if (status != null) 
	        {
	        	// Only delete the status when no topic uses it.
	        	if (!CommunityTopicStore.getTopicsByStatusId(ao, status.getId()))
	        	{
	        		ao.delete(status);
	        	}
	        	else 
	        	{
	        		statusBuilder.addError("name", "Topics with this status!");
	        	}
	       }
	        
	        return null;
	      }
	    });
	    
	   return statusBuilder.build();
	  }
	 
	  public interface OrderingTransaction
	  {
	    List<CommunityStatus> doTransaction(List<CommunityStatus> sortedCommunities, CommunityStatus communityToSort);
	  }
	 
	 public static Result<IdeaStatusBean> mergeModsIntoCommunityStatus(final ActiveObjects ao, IdeaStatusBean status,
             final IdeaStatusBean  modifications)
	 {
		  // Giving the modifications the target's id lets the duplicate-name check ignore the
		  // status being edited.
		  modifications.setId(status.getId());
		  Result<IdeaStatusBean> communityResult = validateCommunityStatus(ao, modifications,"modify");
		   
		  if (communityResult.isValid())
		  {
		      // The merge runs only after validation passes, so a rejected request leaves both the
		      // bean and the stored entity unchanged.
		      status = mergeBeans(status, communityResult.getResult());
		      updateCommunityStatus(ao, status);
		      
		      communityResult.setResult(status);
		  }
		  
		  return communityResult;
	 }
	  
	 public static Result<IdeaStatusBean> createNewCommunityStatusFromBean(final ActiveObjects ao, final IdeaStatusBean communityBean)
	 {
	  
		  Result<IdeaStatusBean> communityResult = validateCommunityStatus(ao, communityBean, "add");
		  
		    if (communityResult.isValid())
		    {
		     
		      ao.executeInTransaction(new TransactionCallback<CommunityStatus>()
		      {
		        public CommunityStatus doInTransaction()
		        {  
		          // The sorted list is read before the new entity is created, so the new status is
		          // absent from it and gets appended exactly once below.
		          List<CommunityStatus> sortedCommunities = getSortedCommunityStatus(ao);
		          CommunityStatus status = ao.create(CommunityStatus.class);
		         
		         
		          // The generated id is written back into the caller's bean, which the POST
		          // endpoint returns.
		          communityBean.setId(status.getId());
		          status.setName(communityBean.getName());
		          status.setDescription(communityBean.getDescription());
		          status.setColor(communityBean.getColor());
		          status.save();
		         
		          // The new status goes last; positions are renumbered from 0.
		          sortedCommunities.add(status);
		         
		          // Each entity's list index becomes its position, so stored positions 0, 2 and 5
		          // become 0, 1 and 2, and the new status gets 3.
		          for (CommunityStatus sortedStatus : sortedCommunities) {
		            sortedStatus.setPos(sortedCommunities.indexOf(sortedStatus));
		            sortedStatus.save();
		          }
		          
		          return status;
		        }
		      });
		    }
		    return communityResult;
	  }
	 
	  private static List<CommunityStatus> getSortedCommunityStatus(ActiveObjects ao)
	  {
	    Map<Integer, CommunityStatus> sortedCommunities = Maps.newTreeMap();
	    CommunityStatus[] communityEntities = ao.find(CommunityStatus.class);
	   
	    for (CommunityStatus status : communityEntities)
	    {
	      // Uses the same position-keyed TreeMap as getAllStatus but keeps the entities
	      // themselves, so their positions can be rewritten.
	      sortedCommunities.put(status.getPos(), status);
	    }
	   
	    return Lists.newArrayList(sortedCommunities.values());
	  }
}
