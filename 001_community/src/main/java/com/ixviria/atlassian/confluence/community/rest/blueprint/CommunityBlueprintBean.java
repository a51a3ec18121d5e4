/*
 * Carries a blueprint's id, name, description and colour through the blueprint REST resource. JAXB
 * binds the fields directly, and the no-argument constructor lets it build beans from request
 * bodies. The three-argument constructor leaves id null, for beans that only hold changes.
 */
package com.ixviria.atlassian.confluence.community.rest.blueprint;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CommunityBlueprintBean implements Serializable
{
    @XmlElement(name = "id")
    private Long id;

    @XmlElement(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    /**
     * A colour string; in an update the tests send this alone, with name and description left
     * null.
     */
    @XmlElement(name = "color")
    private String color;

    public CommunityBlueprintBean() {
    }

    public CommunityBlueprintBean(String name, String description, String color) {
        this.name = name;
        this.description = description;
        this.color = color;
    }

    /**
     * Sets every field itself rather than chaining, so a field added later must be set in both
     * constructors.
     */
    public CommunityBlueprintBean(Long id, String name, String description, String color) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.color = color;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
