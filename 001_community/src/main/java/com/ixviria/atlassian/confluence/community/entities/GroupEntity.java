package com.ixviria.atlassian.confluence.community.entities;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@SuppressWarnings("serial")
@XmlRootElement
public class GroupEntity implements Serializable {

	@XmlElement(name = "name")
	private String name;

	public GroupEntity(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
