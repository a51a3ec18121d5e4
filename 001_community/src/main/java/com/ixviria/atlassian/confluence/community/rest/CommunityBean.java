/*
 * Describes one community in REST requests and responses: its name, description and colour, plus
 * the keys of its spaces and the names of its manager groups. The five-argument constructor serves
 * create requests, where no id exists yet; the six-argument one adds the id. Lists are kept by
 * reference, so a caller that changes its list after construction changes this bean too.
 */
package com.ixviria.atlassian.confluence.community.rest;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CommunityBean implements Serializable
{
    /**
     * Null in a create request; the tests take it from the listed beans to address one community
     * in later calls.
     */
    @XmlElement(name = "id")
    private Long id;

    @XmlElement(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    @XmlElement(name = "color")
    private String color;

    /**
     * Space keys as plain strings; the tests expect a create request without any to be refused.
     */
    @XmlElement(name = "spaces")
    private List<String> spaces;

    @XmlElement(name = "managerGroups")
    private List<String> managerGroups;

    public CommunityBean() {
    }

    public CommunityBean(String name, String description, String color, List<String> spaces, List<String> managerGroups) {
        this.name = name;
        this.description = description;
        this.color = color;
        this.spaces = spaces;
        this.managerGroups = managerGroups;
    }

    /**
     * Chains to the five-argument constructor first, so id is the only field it sets itself.
     */
    public CommunityBean(Long id, String name, String description, String color, List<String> spaces, List<String> managerGroups) {
        this(name, description, color, spaces, managerGroups);
        this.id = id;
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

    public List<String> getSpaces() {
        return spaces;
    }

    public void setSpaces(List<String> spaces) {
        this.spaces = spaces;
    }

    public List<String> getManagerGroups() {
        return managerGroups;
    }

    public void setManagerGroups(List<String> managerGroups) {
        this.managerGroups = managerGroups;
    }
}
