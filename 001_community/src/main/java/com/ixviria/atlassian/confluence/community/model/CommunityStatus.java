/*
 * Active Objects entity for a named, coloured status with a description and a position.
 */
package com.ixviria.atlassian.confluence.community.model;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

@Preload
public interface CommunityStatus extends RawEntity<Long> {
    /**
     * The database generates the id on insert, so it has no setter.
     */
    @AutoIncrement
    @NotNull
    @PrimaryKey("ID")
    long getId();

    void setPos(int pos);

    int getPos();

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    String getColor();

    void setColor(String color);
}
