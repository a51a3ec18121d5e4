/*
 * Carries one group name between the REST layer and its XML form. JAXB reads and writes the field
 * directly, and it needs the empty constructor to build instances when reading a body.
 */
package com.ixviria.atlassian.confluence.community.entities;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@SuppressWarnings("serial")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GroupEntity implements Serializable {

	@XmlElement(name = "name")
	private String name;

	public GroupEntity() {
	}

	public GroupEntity(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
