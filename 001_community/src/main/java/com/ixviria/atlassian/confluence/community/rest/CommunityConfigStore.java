/*
 * Static helpers that store per-space community settings as Active Objects CommConfig rows,
 * matched by the SPACE_KEY column. createConfig inserts a row from a CommunityConfigBean, and
 * getConfigBySpaceKey reads a matching row back into a new bean. Each update method changes one
 * column of an existing row. Writes run inside ao.executeInTransaction, while the read does not.
 * The update methods need a row for the key to exist already, so createConfig must run first for
 * that space.
 */
package com.ixviria.atlassian.confluence.community.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.ixviria.atlassian.confluence.community.model.CommConfig;

import net.java.ao.DBParam;

public class CommunityConfigStore {

    /**
     * Inserts a new row from the bean inside one transaction and returns the saved entity. It does
     * not look for an existing row first, so a second call for the same key adds another row. The
     * read and update methods then act on whichever matching row ao.find lists first.
     */
    public static CommConfig createConfig(final ActiveObjects ao, final CommunityConfigBean configBean)
    {
	return ao.executeInTransaction(new TransactionCallback<CommConfig>() {
            @Override
            public CommConfig doInTransaction() {
        	// The space key goes in as a DBParam so the column is set by the insert itself; the
        	// other fields are filled in afterwards through the setters.
        	CommConfig config = ao.create(CommConfig.class, new DBParam("SPACE_KEY", configBean.getSpaceKey()));
        	config.setCriteriaActive(configBean.isCriteriaActive());
        	config.setTopContrMax(configBean.getTopContrMax());
        	config.setTopContrTitle(configBean.getTopContrTitle());
        	config.setQuestionPts(configBean.getQuestionPts());
        	config.setDiscussionPts(configBean.getDiscussionPts());
        	config.setIdeaPts(configBean.getIdeaPts());
        	config.setArticlePts(configBean.getArticlePts());
        	config.setAcceptedAnswerPts(configBean.getAcceptedAnswerPts());
            	// Active Objects holds setter changes on the entity until save, so without this
            	// call only the space key would reach the database.
            	config.save();
            	return config;
            }
        });
    }
    
    /**
     * Copies the first matching row into a new bean, or returns null when the space has no row
     * yet, so callers must check for null.
     */
    public static CommunityConfigBean getConfigBySpaceKey(final ActiveObjects ao, final String spaceKey)
    {
	// The key is bound to the ? placeholder rather than joined into the where clause.
	CommConfig[] configEntities = ao.find(CommConfig.class, "SPACE_KEY = ? ",spaceKey);
	if (configEntities.length>0) {
		return new CommunityConfigBean(spaceKey, configEntities[0].getCriteriaActive(), configEntities[0].getTopContrMax(), configEntities[0].getTopContrTitle(), configEntities[0].getQuestionPts(), configEntities[0].getDiscussionPts(),
			configEntities[0].getIdeaPts(), configEntities[0].getArticlePts(), configEntities[0].getAcceptedAnswerPts());
	}
	return null;
    }
    
    public static void updateConfigCriteria(final ActiveObjects ao, final String spaceKey, final boolean criteriaActive)
    {
	ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
        	// Every update method below follows this shape: find by key, change one field, save,
        	// all in one transaction. An empty result makes config[0] throw
        	// ArrayIndexOutOfBoundsException, which propagates out of the callback.
        	CommConfig[] config = ao.find(CommConfig.class, "SPACE_KEY = ? ",spaceKey);
        	config[0].setCriteriaActive(criteriaActive);
        	config[0].save();
            	return null;
            }
        });
    }

    public static void updateConfigTopContrMax(final ActiveObjects ao, final String spaceKey, final int max)
    {
	ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
        	CommConfig[] config = ao.find(CommConfig.class, "SPACE_KEY = ? ",spaceKey);
        	// No range check is made here, so any int, including zero or a negative, is stored as
        	// given.
        	config[0].setTopContrMax(max);
        	config[0].save();
        	return null;
            }
        });
    }

    public static void updateConfigTopContrTitle(final ActiveObjects ao, final String spaceKey, final String title)
    {
	ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
        	CommConfig[] config = ao.find(CommConfig.class, "SPACE_KEY = ? ",spaceKey);
        	config[0].setTopContrTitle(title);
        	config[0].save();
        	return null;
            }
        });
    }

    public static void updateConfigQuestionPts(final ActiveObjects ao, final String spaceKey, final int pts)
    {
	ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
        	CommConfig[] config = ao.find(CommConfig.class, "SPACE_KEY = ? ",spaceKey);
        	config[0].setQuestionPts(pts);
        	config[0].save();
        	return null;
            }
        });
    }

    public static void updateConfigDiscussionPts(final ActiveObjects ao, final String spaceKey, final int pts)
    {
	ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
        	CommConfig[] config = ao.find(CommConfig.class, "SPACE_KEY = ? ",spaceKey);
        	config[0].setDiscussionPts(pts);
        	config[0].save();
        	return null;
            }
        });
    }
    
    public static void updateConfigIdeaPts(final ActiveObjects ao, final String spaceKey, final int pts)
    {
	ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
        	CommConfig[] config = ao.find(CommConfig.class, "SPACE_KEY = ? ",spaceKey);
        	config[0].setIdeaPts(pts);
        	config[0].save();
        	return null;
            }
        });
    }

    public static void updateConfigArticlePts(final ActiveObjects ao, final String spaceKey, final int pts)
    {
	ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
        	CommConfig[] config = ao.find(CommConfig.class, "SPACE_KEY = ? ",spaceKey);
        	config[0].setArticlePts(pts);
        	config[0].save();
        	return null;
            }
        });
    }

    /**
     * Like the other point setters, this writes only its own column and leaves the rest of the row
     * as it was.
     */
    public static void updateConfigAcceptedAnswerPts(final ActiveObjects ao, final String spaceKey, final int pts)
    {
	ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
        	CommConfig[] config = ao.find(CommConfig.class, "SPACE_KEY = ? ",spaceKey);
        	config[0].setAcceptedAnswerPts(pts);
        	config[0].save();
        	return null;
            }
        });
    }

    
}
