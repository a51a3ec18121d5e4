/*
 * JAXB wrapper that serialises a list of SpaceEntity objects under a root element named spaces.
 * Field access is used, so each list item is also written as its own spaces element.
 */
package com.ixviria.atlassian.confluence.community.entities;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="spaces")
@XmlAccessorType(XmlAccessType.FIELD)

public class SpaceEntityList {
	@XmlElement(name="spaces")
	List<SpaceEntity> spaces;

	public SpaceEntityList(){
		this.spaces = new ArrayList<SpaceEntity>();
	}

	public List<SpaceEntity> getSpaces() {
		return spaces;
	}

	/**
	 * Replaces the list reference itself; passing null makes a later addSpace throw
	 * NullPointerException.
	 */
	public void setSpaces(List<SpaceEntity> spaces) {
		this.spaces = spaces;
	}

	public void addSpace(SpaceEntity space){
		spaces.add(space);
	}

}
