/*
 * Keeps per-space statistics for a Confluence spaces list in an Active Objects table of CASLSpaces
 * rows keyed by SPACE_KEY, and rebuilds SpaceEntity objects from those rows. getSpaceRowAsEntity
 * returns a stored row when one exists; otherwise it computes page, blog, attachment and trash
 * figures from the live space through the page, attachment and trash managers, then stores them
 * through createOrUpdateSpaceRow. Paged reads rebuild entities from stored rows and delete rows
 * whose space no longer exists, while getFirstPageAlreadyCalculated only sums numeric columns over
 * a page of rows. In every path that builds an entity, labels and logo come from the live space
 * for the current user rather than from the table.
 */
package com.ixviria.atlassian.confluence.spaceslist.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.TrashManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceLogoManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.user.User;
import com.ixviria.atlassian.confluence.spaceslist.manager.SpacesListManager;
import com.ixviria.atlassian.confluence.spaceslist.model.CASLSpaces;
import com.ixviria.atlassian.confluence.spaceslist.rest.DefaultSpacesListResponseFactory;
import com.ixviria.atlassian.confluence.spaceslist.rest.SpacesListRestResourceModel;
import com.ixviria.atlassian.confluence.spaceslist.rest.entities.LabelEntityList;
import com.ixviria.atlassian.confluence.spaceslist.rest.entities.SpaceEntity;
import com.ixviria.atlassian.confluence.spaceslist.rest.entities.UserEntity;
import com.ixviria.atlassian.confluence.spaceslist.rest.entities.UserEntityList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.java.ao.DBParam;
import net.java.ao.Query;

public class ASLSpacesStore
{
    /**
     * Inserts one row inside an Active Objects transaction and returns it after save. The key goes
     * in as a DBParam at creation, and every other column is copied from the entity afterwards.
     * The created date, last-modified date and admins list are dereferenced, so they must not be
     * null on the entity.
     */
    private static CASLSpaces createSpaceRow(final ActiveObjects ao, final SpaceEntity spaceEntity)
    {
        return ao.executeInTransaction(new TransactionCallback<CASLSpaces>()
        {
            public CASLSpaces doInTransaction()
            {
                final CASLSpaces spaceRow = ao.create(CASLSpaces.class,
                        new DBParam("SPACE_KEY", spaceEntity.getKey()));
                spaceRow.setSpaceName(spaceEntity.getName());
                spaceRow.setCreationDate(spaceEntity.getCreatedDate().getDateObject());
                spaceRow.setLastUpdateDate(spaceEntity.getLastModifiedDate().getDateObject());
                // An empty admin list leaves the admin column unwritten on the new row, instead of
                // storing an empty string.
                if(!spaceEntity.getAdmins().getUsers().isEmpty())
                	spaceRow.setAdmins(spaceEntity.getAdmins().usernameCommaSeperated());
                spaceRow.setType(spaceEntity.getType());
                spaceRow.setStatus(spaceEntity.getStatus());
                spaceRow.setPages(spaceEntity.getPages());
                spaceRow.setBlogs(spaceEntity.getBlogPosts());
                spaceRow.setLastAttV(spaceEntity.getCurrentAttachmentsVersion());
                spaceRow.setLastAttVSize(spaceEntity.getCurrentAttachmentsSize());
                spaceRow.setAllAttV(spaceEntity.getAllAttachmentsVersion());
                spaceRow.setAllAttVSize(spaceEntity.getAllAttachmentsSize());
                spaceRow.setItemsInTrash(spaceEntity.getItemsTrash());
                spaceRow.setAttachSizeInTrash(spaceEntity.getAttachmentsSizeTrash());

                spaceRow.save();
                return spaceRow;
            }
        });
    }

    /**
     * Upsert by space key: an existing row is overwritten column by column and saved, otherwise
     * createSpaceRow inserts a new one.
     */
    public static void createOrUpdateSpaceRow(ActiveObjects ao, String spaceKey, SpaceEntity spaceEntity)
    {
    	// If several rows share the key, only the first one returned is updated.
    	final CASLSpaces[] spacesEntities = ao.find(CASLSpaces.class, "SPACE_KEY = ? ", spaceKey);
    	if (spacesEntities.length > 0)
    	{
            spacesEntities[0].setSpaceName(spaceEntity.getName());
            spacesEntities[0].setCreationDate(spaceEntity.getCreatedDate().getDateObject());
            spacesEntities[0].setLastUpdateDate(spaceEntity.getLastModifiedDate().getDateObject());
            // On update, an empty admin list keeps the admin string already stored in the row
            // instead of clearing it.
            if(!spaceEntity.getAdmins().getUsers().isEmpty())
            	spacesEntities[0].setAdmins(spaceEntity.getAdmins().usernameCommaSeperated());
            spacesEntities[0].setType(spaceEntity.getType());
            spacesEntities[0].setStatus(spaceEntity.getStatus());
            spacesEntities[0].setPages(spaceEntity.getPages());
            spacesEntities[0].setBlogs(spaceEntity.getBlogPosts());
            spacesEntities[0].setLastAttV(spaceEntity.getCurrentAttachmentsVersion());
            spacesEntities[0].setLastAttVSize(spaceEntity.getCurrentAttachmentsSize());
            spacesEntities[0].setAllAttV(spaceEntity.getAllAttachmentsVersion());
            spacesEntities[0].setAllAttVSize(spaceEntity.getAllAttachmentsSize());
            spacesEntities[0].setItemsInTrash(spaceEntity.getItemsTrash());
            spacesEntities[0].setAttachSizeInTrash(spaceEntity.getAttachmentsSizeTrash());

            spacesEntities[0].save();
      	}
    	else
    	{
    		createSpaceRow(ao, spaceEntity);
    	}
    }

    /**
     * Reads one page of stored rows and turns each row into a SpaceEntity. Rows whose space is
     * gone are deleted during the read and left out of the result. A call can therefore return
     * fewer than limit entities even when more rows exist, and later offsets shift by the deleted
     * rows.
     */
    public static List<SpaceEntity> getListSpacesRowAsEntity(ActiveObjects ao, int startIndex, int limit, UserAccessor userAccessor, SpaceManager spaceManager, SpaceLogoManager spaceLogoManager)
    {
    	List<SpaceEntity> results = new ArrayList<>();
    	// With startIndex 20 and limit 10, this reads rows 21 to 30 in the order the query returns
    	// them.
    	final CASLSpaces[] spacesEntities = ao.find(CASLSpaces.class, Query.select().offset(startIndex).limit(limit));
    	if (spacesEntities.length > 0)
    	{
        	// Fetched once and reused for every space, to resolve visible labels and the logo
        	// path.
        	User user = AuthenticatedUserThreadLocal.get();
    		for(CASLSpaces spaceRow : spacesEntities)
    		{
        		Space space = spaceManager.getSpace(spaceRow.getSpaceKey());
        		if(space != null)
        		{
        	        SpaceEntity spaceEntity = null;
        	        // Only stored columns fill the entity. The empty string, the nulls and false
        	        // take the places of fields the table does not hold, and admin usernames are
        	        // resolved to users again on each read.
        	        spaceEntity = new SpaceEntity(spaceRow.getSpaceKey(), spaceRow.getSpaceName(), "", spaceRow.getType(),spaceRow.getStatus(),
        	        		spaceRow.getPages(),spaceRow.getBlogs(), spaceRow.getLastAttV(),
        	        		spaceRow.getAllAttV(), spaceRow.getAllAttVSize(), spaceRow.getLastAttVSize(),
        	        		DefaultSpacesListResponseFactory.convertToDateEntity(spaceRow.getLastUpdateDate()),
        	        		DefaultSpacesListResponseFactory.convertToDateEntity(spaceRow.getCreationDate())
        	        		, null, null, false, convertToUserEntityList(spaceRow.getAdmins(), userAccessor),
        	        		spaceRow.getItemsInTrash(),spaceRow.getAttachSizeInTrash());
        	        SpaceDescription spaceDescription = space.getDescription();
        	        LabelEntityList labels = DefaultSpacesListResponseFactory.convertToLabelEntityList(spaceDescription.getVisibleLabels(user));
        	        spaceEntity.setLabels(labels);
        	        String logo = spaceLogoManager.getLogoDownloadPath(space, user);
        	        spaceEntity.setLogo(logo);
        	        
        	        results.add(spaceEntity);
        		}
        		else
        		{
        			// The space no longer exists in Confluence, so its stored row is removed here
        			// instead of being returned.
        			deleteSpaceRow(ao, spaceRow.getSpaceKey());
        		}

    		}
    	}
        return results;
    }
    /**
     * Returns the entity for one space key, or null when the space does not exist. A stored row
     * wins over a fresh computation, so stored figures are returned as they are until the row is
     * rewritten through createOrUpdateSpaceRow.
     */
    public static SpaceEntity getSpaceRowAsEntity(ActiveObjects ao, String spaceKey, UserAccessor userAccessor, SpaceManager spaceManager, SpaceLogoManager spaceLogoManager, SpacesListManager spacesListManager, PageManager pageManager, AttachmentManager attachmentManager, TrashManager trashManager)
    {
    	SpaceEntity spaceEntity;
    	
    	final CASLSpaces[] spacesEntities = ao.find(CASLSpaces.class, Query.select().where("SPACE_KEY = ? ", spaceKey));
    	if (spacesEntities.length > 0)
    	{
            final CASLSpaces spaceRow = spacesEntities[0];

        	User user = AuthenticatedUserThreadLocal.get();
        	spaceEntity = new SpaceEntity(spaceRow.getSpaceKey(), spaceRow.getSpaceName(), "", spaceRow.getType(),spaceRow.getStatus(),
            		spaceRow.getPages(),spaceRow.getBlogs(), spaceRow.getLastAttV(),
            		spaceRow.getAllAttV(), spaceRow.getAllAttVSize(), spaceRow.getLastAttVSize(),
            		DefaultSpacesListResponseFactory.convertToDateEntity(spaceRow.getLastUpdateDate()),
            		DefaultSpacesListResponseFactory.convertToDateEntity(spaceRow.getCreationDate())
            		, null, null, false, convertToUserEntityList(spaceRow.getAdmins(), userAccessor),
            		spaceRow.getItemsInTrash(),spaceRow.getAttachSizeInTrash());
            
    		// Checked after the entity is built. Unlike the paged read, this returns null without
    		// deleting the stale row.
    		Space space = spaceManager.getSpace(spaceRow.getSpaceKey());
    		if(space == null)
    			return null;
            SpaceDescription spaceDescription = space.getDescription();
            
            LabelEntityList labels = DefaultSpacesListResponseFactory.convertToLabelEntityList(spaceDescription.getVisibleLabels(user));
            spaceEntity.setLabels(labels);
            String logo = spaceLogoManager.getLogoDownloadPath(space, user);
            spaceEntity.setLogo(logo);
            
        }
    	else
    	{
    		// No stored row: every figure is computed from the live space, and the result is
    		// written back at the end so the next call takes the stored-row branch.
    		Space space = spaceManager.getSpace(spaceKey);
    		
    		if(space == null)
    			return null;
    		
        	User user = AuthenticatedUserThreadLocal.get();
        	spaceEntity = new SpaceEntity();
            
            spaceEntity.setName(space.getName());
            spaceEntity.setKey(spaceKey);
            // Dates here go through spacesListManager, whereas the stored-row branch converts with
            // DefaultSpacesListResponseFactory.
            spaceEntity.setCreatedDate(spacesListManager.convertToDateEntity(space.getCreationDate()));

            Date spaceUpdatedDate = space.getLastModificationDate();
            spaceEntity.setLastModifiedDate(spacesListManager.convertToDateEntity(spaceUpdatedDate));
            spaceEntity.setType(space.getSpaceType().toString());
            // Status is stored by enum constant name and type by its toString form, matching what
            // the stored-row branch reads back.
            spaceEntity.setStatus(space.getSpaceStatus().name());

            spaceEntity.setBlogPosts(spaceManager.getNumberOfBlogPosts(space));
            spaceEntity.setAdmins(spacesListManager.convertToUserEntityList(spaceManager.getSpaceAdmins(space)));
            // The plain-text space description is converted to HTML. Only this branch sets a
            // description.
            spaceEntity.setDescription(GeneralUtil.plain2html(space.getDescription().getBodyAsString()));
            spaceEntity.setFavourite(false);

            SpaceDescription spaceDescription = space.getDescription();            
            LabelEntityList labels = spacesListManager.convertToLabelEntityList(spaceDescription.getVisibleLabels(user));
            spaceEntity.setLabels(labels);
            String logo = spaceLogoManager.getLogoDownloadPath(space, user);
            spaceEntity.setLogo(logo);
            
            // The page count is the size of this list, and the same list drives the attachment
            // totals, so attachments on blog posts are not counted.
            List<Page> allPages = pageManager.getPages(space, true);
            spaceEntity.setPages(allPages.size());
            
            int nbAllAttchments = 0;
            int nbCurrentAttchments = 0;
            long allAttachmentsSize = 0;
            long currentAttachmentsSize = 0;
            long attachmentsSizeTrash = 0;
            
            for(Page page : allPages)
            {

            	// Both lists are fetched per page. Their sizes feed the two attachment counts,
            	// while sizes are summed only from the all-versions list.
            	List<?> latestAttachments = attachmentManager.getLatestVersionsOfAttachments(page);
	            List<?> allAttachments = attachmentManager.getAllVersionsOfAttachments(page);

	            nbCurrentAttchments += latestAttachments.size();
	            nbAllAttchments += allAttachments.size();

	            // Every version adds to the total size. Deleted ones also add to the trash size,
	            // and non-deleted latest versions also add to the current size. Example: a file
	            // with version 1 of 100 bytes and a live latest version 2 of 150 bytes gives an
	            // all size of 250, a current size of 150 and a trash size of 0.
	            for(Object attach : allAttachments)
	            {
	            	Attachment attachment = (Attachment) attach;
	            	
	            	if(attachment.isDeleted())
	            	{
	            		attachmentsSizeTrash += attachment.getFileSize();
	            	}
	            	else if(attachment.isLatestVersion())
	            	{
	            		currentAttachmentsSize += attachment.getFileSize();
	            	}
	            	
	            	allAttachmentsSize += attachment.getFileSize();
	            }
            }          
            spaceEntity.setCurrentAttachmentsVersion(nbCurrentAttchments);
            spaceEntity.setAllAttachmentsVersion(nbAllAttchments);
            spaceEntity.setAllAttachmentsSize(allAttachmentsSize);
            spaceEntity.setCurrentAttachmentsSize(currentAttachmentsSize);
            
            // The item count comes from the trash manager, while the trash size comes only from
            // deleted attachments found on the pages above.
            int nbOfItemsInTrash = trashManager.getNumberOfItemsInTrash(space);
            spaceEntity.setItemsTrash(nbOfItemsInTrash);
            spaceEntity.setAttachmentsSizeTrash(attachmentsSizeTrash);
            // Written under the caller's key, which is also the key set on the entity.
            createOrUpdateSpaceRow(ao, spaceKey, spaceEntity);    		
    	}
        return spaceEntity;
    }
	
	/**
	 * Turns a comma-separated username string into a user list, or returns null for a null or
	 * empty string. A name with no matching user still gets an entry with username "Anonymous" and
	 * an empty full name. For example, "alice,bob" with bob unknown yields two entries, the second
	 * anonymous.
	 */
	private static UserEntityList convertToUserEntityList(String admins, UserAccessor userAccessor)
	{
		if(admins == null || admins.isEmpty())
			return null;
		UserEntityList list = new UserEntityList();
		
		for(String username : StringUtils.splitCommaSeparatedString(admins))
		{
			User user = userAccessor.getUser(username);
			UserEntity userEntity = new UserEntity();
			if(user != null)
			{
				userEntity.setUsername(user.getName());
				userEntity.setFullName(user.getFullName());
			}
			else
			{
				userEntity.setUsername("Anonymous");
				userEntity.setFullName("");
			}
				
			list.addUser(userEntity);
		}
		return list;
	}
	
	/**
	 * Totals the stored numeric columns over one page of rows, with no check that the spaces still
	 * exist. Counts are summed as int and sizes as long. An empty page returns a fresh model with
	 * no totals set.
	 */
	public static SpacesListRestResourceModel getFirstPageAlreadyCalculated(ActiveObjects ao, int startIndex, int limit)
	{
		SpacesListRestResourceModel result = new SpacesListRestResourceModel();
    	final CASLSpaces[] spacesEntities = ao.find(CASLSpaces.class, Query.select().offset(startIndex).limit(limit));
		if(spacesEntities.length > 0)
        {
            int totalAllAttachments = 0;
            int totalCurrentAttachments = 0;
            int totalPages = 0;
            // Despite the name, this accumulates the items-in-trash column of each row.
            int totalPagesTrash = 0;
            long totalAllAttachmentsSize = 0;
            long totalCurrentAttachmentsSize = 0;
            long totalAllAttachmentsTrashSize = 0;
            for(CASLSpaces spaceRow : spacesEntities)
            {

                totalAllAttachments += spaceRow.getAllAttV();
                totalCurrentAttachments += spaceRow.getLastAttV();
                totalAllAttachmentsSize += spaceRow.getAllAttVSize();
                totalCurrentAttachmentsSize += spaceRow.getLastAttVSize();
                totalPages += spaceRow.getPages();
                totalAllAttachmentsTrashSize += spaceRow.getAttachSizeInTrash();
                totalPagesTrash += spaceRow.getItemsInTrash();
            }
            
            result.setTotalAllAttachments(totalAllAttachments);
            
            result.setTotalCurrentAttachments(totalCurrentAttachments);
            result.setTotalAllAttachmentsSize(totalAllAttachmentsSize);
            result.setTotalCurrentAttachmentsSize(totalCurrentAttachmentsSize);
            result.setTotalPages(totalPages);

            result.setTotalAllAttachmentsTrashSize(totalAllAttachmentsTrashSize);
            result.setTotalPagesTrash(totalPagesTrash);
        }
		return result;
	}
	
    /**
     * Deletes the first row with this key inside a transaction. A missing row is not an error and
     * leaves the table unchanged.
     */
    public static void deleteSpaceRow(final ActiveObjects ao, final String spaceKey)
    {
    	ao.executeInTransaction(new TransactionCallback<Void>()
        {
            public Void doInTransaction()
            {
                
                final CASLSpaces[] spaceRow = ao.find(CASLSpaces.class, "SPACE_KEY = ? ", spaceKey);
                if (spaceRow.length > 0 && spaceRow[0] != null)
                    ao.delete(spaceRow[0]);
                return null;
            }
        });
    }
}
