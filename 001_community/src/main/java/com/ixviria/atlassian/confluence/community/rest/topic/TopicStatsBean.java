/*
 * Holds the figures returned by the stats endpoint: counts of questions, discussions, ideas and
 * articles, together with the current user's UserEntity. JAXB field access makes the annotated
 * names the JSON keys.
 */
package com.ixviria.atlassian.confluence.community.rest.topic;

import com.ixviria.atlassian.confluence.community.entities.UserEntity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TopicStatsBean implements Serializable {
	
	@XmlElement(name="currentUser")
    private UserEntity currentUser;

	@XmlElement(name="questions")
    private int questions;

	@XmlElement(name="discussions")
    private int discussions;

	@XmlElement(name="ideas")
	private int ideas;

	@XmlElement(name="articles")
	private int articles;

	/**
	 * No-argument constructor that JAXB needs to build instances when reading; the counts start at
	 * 0 and currentUser at null.
	 */
	public TopicStatsBean() {
	}

	/**
	 * All five values come from the caller; nothing here checks that the counts are non-negative.
	 */
	public TopicStatsBean(UserEntity currentUser, int questions, int discussions, int ideas, int articles) {
		this.currentUser = currentUser;
		this.questions = questions;
		this.discussions = discussions;
		this.ideas = ideas;
		this.articles = articles;
	}

	public UserEntity getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(UserEntity currentUser) {
		this.currentUser = currentUser;
	}

	public int getQuestions() {
		return questions;
	}

	public void setQuestions(int questions) {
		this.questions = questions;
	}

	public int getDiscussions() {
		return discussions;
	}

	public void setDiscussions(int discussions) {
		this.discussions = discussions;
	}

	public int getIdeas() {
		return ideas;
	}

	public void setIdeas(int ideas) {
		this.ideas = ideas;
	}

	public int getArticles() {
		return articles;
	}

	public void setArticles(int articles) {
		this.articles = articles;
	}
}
