/*
 * Stores one global summary of space, page and attachment totals in the CASLOverview Active
 * Objects table, and converts it to and from SpacesListRestResourceModel. The row is found by the
 * fixed SPACE_KEY "ASLspacesGlobal". createOrUpdateSpaceOverview overwrites that row or creates
 * it, and getSpacesOverview reads it back. updateDateLastUpdate stamps the time. Only creation and
 * updateDateLastUpdate set lastUpdateDate, so callers refresh the date after an update by calling
 * updateDateLastUpdate.
 */
package com.ixviria.atlassian.confluence.spaceslist.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.ixviria.atlassian.confluence.spaceslist.model.CASLOverview;
import com.ixviria.atlassian.confluence.spaceslist.rest.SpacesListRestResourceModel;

import java.util.Date;

import net.java.ao.DBParam;

public class ASLOverviewStore {
	
    /**
     * The row is created and filled inside one transaction, so the new row and its totals are
     * written together.
     */
    private static CASLOverview createSpacesOverview(final ActiveObjects ao,final SpacesListRestResourceModel spacesListRestResourceModel)
    {
        return ao.executeInTransaction(new TransactionCallback<CASLOverview>()
        {
            @Override
            public CASLOverview doInTransaction()
            {            	
                // SPACE_KEY is given at creation time and must equal the key the find queries in
                // this class search for, or the row would never be found again.
                CASLOverview spaceOverview = ao.create(CASLOverview.class, new DBParam("SPACE_KEY","ASLspacesGlobal"));
                // Only this creation path sets the date alongside the totals.
                spaceOverview.setLastUpdateDate(new Date());
                spaceOverview.setTotalSpaces(spacesListRestResourceModel.getTotalSpaces());
                spaceOverview.setGlobalSpaces(spacesListRestResourceModel.getGlobalSpaces());
                spaceOverview.setTotalLastAtt(spacesListRestResourceModel.getTotalCurrentAttachments());
                spaceOverview.setTotalAllAtt(spacesListRestResourceModel.getTotalAllAttachments());
                spaceOverview.setTotalPages(spacesListRestResourceModel.getTotalPages());
                spaceOverview.setTotalPagesTrash(spacesListRestResourceModel.getTotalPagesTrash());
                spaceOverview.setTotalAllAttSize(spacesListRestResourceModel.getTotalAllAttachmentsSize());
                spaceOverview.setTotalLastAttSize(spacesListRestResourceModel.getTotalCurrentAttachmentsSize());
                spaceOverview.setTotalAllAttTrashSize(spacesListRestResourceModel.getTotalAllAttachmentsTrashSize());
                // save writes the values set above to the database; the setters on their own do
                // not persist anything.
                spaceOverview.save();
                return spaceOverview;
            }
        });
    }

    public static void createOrUpdateSpaceOverview(final ActiveObjects ao, SpacesListRestResourceModel spacesListRestResourceModel) {
    	
    	// Unlike creation, this lookup and update do not run inside an executeInTransaction
    	// callback.
    	CASLOverview[] spaceOverview = ao.find(CASLOverview.class,"SPACE_KEY = ? ","ASLspacesGlobal");

    	// If several rows share the key, only the first one returned is updated.
    	if(spaceOverview.length > 0){
    		// The model's CurrentAttachments values map to the LastAtt columns and the
    		// AllAttachments values map to the AllAtt columns. lastUpdateDate is left unchanged
    		// here.
    		spaceOverview[0].setTotalSpaces(spacesListRestResourceModel.getTotalSpaces());
        	spaceOverview[0].setGlobalSpaces(spacesListRestResourceModel.getGlobalSpaces());
        	spaceOverview[0].setTotalLastAtt(spacesListRestResourceModel.getTotalCurrentAttachments());
        	spaceOverview[0].setTotalAllAtt(spacesListRestResourceModel.getTotalAllAttachments());
        	spaceOverview[0].setTotalPages(spacesListRestResourceModel.getTotalPages());
        	spaceOverview[0].setTotalPagesTrash(spacesListRestResourceModel.getTotalPagesTrash());
        	spaceOverview[0].setTotalAllAttSize(spacesListRestResourceModel.getTotalAllAttachmentsSize());
        	spaceOverview[0].setTotalLastAttSize(spacesListRestResourceModel.getTotalCurrentAttachmentsSize());
        	spaceOverview[0].setTotalAllAttTrashSize(spacesListRestResourceModel.getTotalAllAttachmentsTrashSize());
        	spaceOverview[0].save();
    	}else{
    		// With no existing row, creation also records the current date.
    		createSpacesOverview(ao, spacesListRestResourceModel);
    	}    	     
    }

    public static SpacesListRestResourceModel getSpacesOverview(final ActiveObjects ao){
    	CASLOverview[] spaceOverview = ao.find(CASLOverview.class,"SPACE_KEY = ? ","ASLspacesGlobal");

    	if(spaceOverview.length > 0){
    		// Each call builds a new model from the first matching row, using the same
    		// column-to-field mapping as when writing.
    		SpacesListRestResourceModel spacesListRestResourceModel = new SpacesListRestResourceModel();
    		spacesListRestResourceModel.setLastUpdateDate(spaceOverview[0].getLastUpdateDate());
    		spacesListRestResourceModel.setTotalSpaces(spaceOverview[0].getTotalSpaces());
    		spacesListRestResourceModel.setGlobalSpaces(spaceOverview[0].getGlobalSpaces());
    		spacesListRestResourceModel.setTotalCurrentAttachments(spaceOverview[0].getTotalLastAtt());
    		spacesListRestResourceModel.setTotalAllAttachments(spaceOverview[0].getTotalAllAtt());
    		spacesListRestResourceModel.setTotalPages(spaceOverview[0].getTotalPages());
    		spacesListRestResourceModel.setTotalPagesTrash(spaceOverview[0].getTotalPagesTrash());
    		spacesListRestResourceModel.setTotalAllAttachmentsSize(spaceOverview[0].getTotalAllAttSize());
    		spacesListRestResourceModel.setTotalCurrentAttachmentsSize(spaceOverview[0].getTotalLastAttSize());
    		spacesListRestResourceModel.setTotalAllAttachmentsTrashSize(spaceOverview[0].getTotalAllAttTrashSize());
    		return spacesListRestResourceModel;
    	}    	
    	
    	// Returns null when no summary has been saved yet, so callers must handle that case.
    	return null;
    }
    
    public static void updateDateLastUpdate(final ActiveObjects ao){
        ao.executeInTransaction(new TransactionCallback<Void>() {

            @Override
            public Void doInTransaction() {

            	// The row must already exist, as it does after createOrUpdateSpaceOverview,
            	// because the first result is used without checking the length.
            	CASLOverview[] spaceOverview = ao.find(CASLOverview.class,"SPACE_KEY = ? ","ASLspacesGlobal");
            	spaceOverview[0].setLastUpdateDate(new Date());
                spaceOverview[0].save();
                return null;
            }
        });
    }
}
