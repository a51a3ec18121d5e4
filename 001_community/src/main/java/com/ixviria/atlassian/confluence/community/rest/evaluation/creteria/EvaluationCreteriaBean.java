/*
 * Carries one evaluation criterion through its REST resource: id, name, description and a numeric
 * value. The constructors without a value leave it at zero. It has no setter, so apart from the
 * four-argument constructor, only JAXB can fill it, which writes fields directly when reading a
 * body.
 */
package com.ixviria.atlassian.confluence.community.rest.evaluation.creteria;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class EvaluationCreteriaBean implements Serializable
{
    @XmlElement(name = "id")
    private Long id;

    @XmlElement(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    /**
     * A primitive, so it is never null: JAXB always writes it, and a body without it reads as
     * zero.
     */
    @XmlElement(name = "value")
    private int value;

    public EvaluationCreteriaBean() {
    }

    /**
     * Used for create and update requests, where id stays null.
     */
    public EvaluationCreteriaBean(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public EvaluationCreteriaBean(Long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public EvaluationCreteriaBean(Long id, String name, String description, int value) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.value = value;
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

    public int getValue() {
        return value;
    }
}
