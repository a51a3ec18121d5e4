/*
 * Active Objects entity holding a point total for each user, keyed by username.
 */
package com.ixviria.atlassian.confluence.community.model;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

@Preload
public interface CommContributor extends RawEntity<Long> {
    /**
     * Username is the non-null key, so it must be supplied when a row is created.
     */
    @NotNull
    @PrimaryKey("USERNAME")
    String getUsername();

    void setUsername(String username);

    int getPoints();

    void setPoints(int points);
}
