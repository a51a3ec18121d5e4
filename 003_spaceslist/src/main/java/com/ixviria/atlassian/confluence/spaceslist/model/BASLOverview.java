/*
 * Defines an Active Objects entity in the BASLOverview table, one row per space key, holding an
 * update date plus int counts and long sizes. Active Objects implements the interface at runtime,
 * pairing each getter with its setter by property name, and @Preload loads every column eagerly.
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

@Table("BASLOverview")
@Preload
public interface BASLOverview extends RawEntity<Integer> {

	/**
	 * No setter is declared, because the database assigns the ID on insert.
	 */
	@AutoIncrement
	@NotNull
	@PrimaryKey("ID")
	public Integer getId();

	/**
	 * The unique, non-null constraint makes a second insert with the same space key fail, so
	 * callers must look up an existing row first.
	 */
	@NotNull
	@Unique
	String getSpaceKey();

	void setSpaceKey(String spaceKey);
	
	Date getLastUpdateDate();

	void setLastUpdateDate(Date lastUpdateDate);

	int getTotalSpaces();
   	
	void setTotalSpaces(int totalSpaces);

	int getGlobalSpaces();

	void setGlobalSpaces(int globalSpaces);
	
	int getTotalLastAtt();

	void setTotalLastAtt(int totalLastAtt);
	
	int getTotalAllAtt();

	void setTotalAllAtt(int totalAllAtt);
	
	int getTotalPages();

	void setTotalPages(int totalPages);
	
	int getTotalPagesTrash();

	void setTotalPagesTrash(int totalPagesTrash);
	
	long getTotalAllAttSize();

	void setTotalAllAttSize(long totalAllAttSize);
	
	long getTotalLastAttSize();

	void setTotalLastAttSize(long totalLastAttSize);
	
	long getTotalAllAttTrashSize();

	void setTotalAllAttTrashSize(long totalAllAttTrashSize);
	
}
