/*
 * Wraps the validation errors of a refused request, keyed by the field at fault, such as name or
 * spaces, so each message can be shown next to its input. The map is kept by reference.
 */
package com.ixviria.atlassian.confluence.community.rest;

import java.io.Serializable;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ErrorCollection implements Serializable
{
    @XmlElement(name = "errors")
    private Map<String, String> errors;

    public ErrorCollection() {
    }

    public ErrorCollection(Map<String, String> errors) {
        this.errors = errors;
    }

    public Map<String, String> getErrors() {
        return errors;
    }
}
