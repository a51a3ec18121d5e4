/*
 * Holds a space's key and display name for REST responses. JAXB binds the two fields directly, so
 * the getters play no part in marshalling, and the empty constructor serves unmarshalling.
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
public class SpaceEntity implements Serializable {

	/**
	 * The key is what the tests match on in the written XML, as a key element holding DEV.
	 */
	@XmlElement(name = "key")
	private String key;

	@XmlElement(name = "name")
	private String name;

	public SpaceEntity() {
	}

	public SpaceEntity(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}
}
