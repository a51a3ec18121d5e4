package com.ixviria.atlassian.confluence.community.rest.contributor;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.ixviria.atlassian.confluence.community.model.CommContributor;

import net.java.ao.DBParam;

public class CommunityContributorStore {
	
	/**
     * Create a new contributor with the given points
     *
     * @param ao       The active objects instance so we can query
     * @param username The user name of the contributor
     * @param points   The initial points
     * @return The new contributor
     */
    private static CommContributor createCommunityContributor(final ActiveObjects ao, final String username, final int points)
    {
        return ao.executeInTransaction(new TransactionCallback<CommContributor>()
        {
            @Override
            public CommContributor doInTransaction()
            {
                CommContributor contributor = ao.create(CommContributor.class, new DBParam("USERNAME", username));
                contributor.setPoints(points);
                contributor.save();
                return contributor;
            }
        });
    }
    
    /**
     * Adds points to a contributor, creating the contributor if it does not exist yet
     *
     * @param ao       The active objects instance so we can query
     * @param username The user name of the contributor
     * @param points   The points to add
     */
    public static void updateContributor(final ActiveObjects ao, final String username, final int points)
    {
    	
        ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
            	CommContributor[] contributor = ao.find(CommContributor.class, "USERNAME = ?", username);
            	if (contributor.length > 0)
            	{
            		contributor[0].setPoints(contributor[0].getPoints() + points);
            		contributor[0].save();
            	}
            	else
            	{
            		createCommunityContributor(ao, username, points);
            	}
                return null;
            }
        });
    }
}
