/*
 * Holds a per-space configuration record that JAXB maps to and from the request or response body.
 * Each field is bound directly, under an element name equal to the field name. The full
 * constructor fills every field at once, and the getters and setters give property access to other
 * code. Nothing here checks values, so any int (including zero or negative) and null strings pass
 * through as given.
 */
package com.ixviria.atlassian.confluence.community.rest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With field access, JAXB reads and writes the private fields themselves. The setters are bypassed
 * during unmarshalling, so any logic added to them would not run for incoming data.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CommunityConfigBean implements Serializable
{

    @XmlElement(name = "spaceKey")
    private String spaceKey;
    
    /**
     * When criteriaActive or any of the int fields is missing from the input, the primitive keeps
     * its Java default of false or 0 rather than being null.
     */
    @XmlElement(name = "criteriaActive")
    private boolean criteriaActive;
    
    @XmlElement(name = "topContrMax")
    private int topContrMax;
    
    @XmlElement(name = "topContrTitle")
    private String topContrTitle;
    
    @XmlElement(name = "questionPts")
    private int questionPts;
    
    @XmlElement(name = "discussionPts")
    private int discussionPts;

    @XmlElement(name = "ideaPts")
    private int ideaPts;
    
    @XmlElement(name = "articlePts")
    private int articlePts;
    
    @XmlElement(name = "acceptedAnswerPts")
    private int acceptedAnswerPts;

    /**
     * JAXB needs this no-argument constructor to create an instance before it fills the fields
     * during unmarshalling.
     */
    public CommunityConfigBean() {
    }

    /**
     * The five trailing int parameters share a type, so passing them in the wrong order compiles
     * without error and silently assigns values to the wrong fields.
     */
    public CommunityConfigBean(String spaceKey, boolean criteriaActive, int topContrMax, String topContrTitle,
		int questionPts, int discussionPts, int ideaPts, int articlePts, int acceptedAnswerPts) {
	super();
	this.spaceKey = spaceKey;
	this.criteriaActive = criteriaActive;
	this.topContrMax = topContrMax;
	this.topContrTitle = topContrTitle;
	this.questionPts = questionPts;
	this.discussionPts = discussionPts;
	this.ideaPts = ideaPts;
	this.articlePts = articlePts;
	this.acceptedAnswerPts = acceptedAnswerPts;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public boolean isCriteriaActive() {
        return criteriaActive;
    }

    public void setCriteriaActive(boolean criteriaActive) {
        this.criteriaActive = criteriaActive;
    }
    
    public int getTopContrMax() {
        return topContrMax;
    }

    public void setTopContrMax(int topContrMax) {
        this.topContrMax = topContrMax;
    }
    
    public String getTopContrTitle() {
        return topContrTitle;
    }

    public void setTopContrTitle(String topContrTitle) {
        this.topContrTitle = topContrTitle;
    }
    
    public int getQuestionPts() {
        return questionPts;
    }

    public void setQuestionPts(int questionPts) {
        this.questionPts = questionPts;
    }
    
    public int getDiscussionPts() {
        return discussionPts;
    }

    public void setDiscussionPts(int discussionPts) {
        this.discussionPts = discussionPts;
    }

    public int getIdeaPts() {
        return ideaPts;
    }

    public void setIdeaPts(int ideaPts) {
        this.ideaPts = ideaPts;
    }
    
    public int getArticlePts() {
        return articlePts;
    }

    public void setArticlePts(int articlePts) {
        this.articlePts = articlePts;
    }

    public int getAcceptedAnswerPts() {
        return acceptedAnswerPts;
    }

    public void setAcceptedAnswerPts(int acceptedAnswerPts) {
        this.acceptedAnswerPts = acceptedAnswerPts;
    }

}
