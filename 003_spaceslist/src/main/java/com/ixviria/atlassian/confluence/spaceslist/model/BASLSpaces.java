/*
 * Defines an Active Objects entity in the BASLSpaces table that stores each space's name, dates,
 * admins, type and status as columns, alongside int counts and long sizes. Active Objects builds
 * the implementation at runtime, matching each getter to its setter by shared property name, and
 * @Preload fetches every column up front.
 */
package com.ixviria.atlassian.confluence.spaceslist.model;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.Table;
import net.java.ao.schema.Unique;

/**
 * The data model for storing the details of a space
 *
 */
@Table("BASLSpaces")
@Preload
public interface BASLSpaces extends RawEntity<Integer> {

	/**
	 * The database fills this auto-incremented ID on insert, so no setter is declared.
	 */
	@AutoIncrement
	@NotNull
	@PrimaryKey("ID")
	public Integer getId();

	/**
	 * Unique and non-null, so each space key has at most one row, and code must update an existing
	 * row rather than create another.
	 */
	@NotNull
	@Unique
	String getSpaceKey();

	void setSpaceKey(String spaceKey);

	String getSpaceName();

	void setSpaceName(String spaceName);
	
	Date getCreationDate();

	void setCreationDate(Date creationDate);

	Date getLastUpdateDate();

	void setLastUpdateDate(Date lastUpdateDate);

	String getAdmins();
	
	void setAdmins(String admins);

	void setType(String type);

	String getType();

	String getStatus();
   	
	void setStatus(String status);

	int getPages();
   	
	void setPages(int pages);

	int getBlogs();

	void setBlogs(int blogs);
	
	int getLastAttV();

	void setLastAttV(int lastAttV);
	
	long getLastAttVSize();

	void setLastAttVSize(long lastAttVSize);
	
	/**
	 * All attachments
	 */
	int getAllAttV();

	void setAllAttV(int allAttV);
	
	/**
	 * All attachments size
	 */
	long getAllAttVSize();

	void setAllAttVSize(long allAttVSize);
	
	int getItemsInTrash();

	void setItemsInTrash(int itemsInTrash);

	long getAttachSizeInTrash();

	void setAttachSizeInTrash(long attachSizeInTrash);
	
}
