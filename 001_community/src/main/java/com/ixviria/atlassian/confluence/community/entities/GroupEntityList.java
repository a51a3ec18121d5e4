/*
 * JAXB root element groups, bound by field, so each GroupEntity is written as a nested groups
 * element; the constructor starts an empty list so addGroup works at once.
 */
package com.ixviria.atlassian.confluence.community.entities;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="groups")
@XmlAccessorType(XmlAccessType.FIELD)

public class GroupEntityList {
	@XmlElement(name="groups")
	List<GroupEntity> groups;

	public GroupEntityList(){
		this.groups = new ArrayList<GroupEntity>();
	}

	public List<GroupEntity> getGroups() {
		return groups;
	}

	public void addGroup(GroupEntity group){
		groups.add(group);
	}

}
