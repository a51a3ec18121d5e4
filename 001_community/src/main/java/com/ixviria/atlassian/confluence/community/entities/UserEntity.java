/*
 * Holds one user's profile fields (name, full name, avatar) and activity numbers (points and
 * counts of questions, discussions, ideas, articles and accepted answers) as a serializable value
 * for XML binding. Each constructor fills a different subset of fields and leaves the rest at Java
 * defaults: null for strings, 0 for counts.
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
public class UserEntity implements Serializable {

	@XmlElement(name ="name")
    private String name;

	@XmlElement(name ="fullName")
    private String fullName;

	@XmlElement(name ="avatar")
    private String avatar;

	/**
	 * Stays 0 unless set through the four-argument constructor, the full constructor or setPoints.
	 */
	@XmlElement(name ="points")
	private int points;

	@XmlElement(name= "nbQuestions")
	private int nbQuestions;

	@XmlElement(name= "nbDiscussions")
	private int nbDiscussions;

	@XmlElement(name= "nbIdeas")
	private int nbIdeas;

	@XmlElement(name= "nbArticles")
	private int nbArticles;

	@XmlElement(name = "nbAcceptedAnswers")
	private int nbAcceptedAnswers;

	/**
	 * JAXB needs this no-argument constructor to build instances when unmarshalling, after which
	 * it fills fields from the XML; every string starts null and every count 0.
	 */
	public UserEntity() {
	}

	/**
	 * Identity-only form: points and all five counts remain 0.
	 */
	public UserEntity(String name, String fullName, String avatar) {
		super();
		this.name = name;
		this.fullName = fullName;
		this.avatar = avatar;
	}

	public UserEntity(String name, String fullName, String avatar, int points){
		super();
		this.name = name;
		this.fullName = fullName;
		this.avatar = avatar;
		this.points = points;
	}

	/**
	 * Counts-only form: fullName and avatar stay null and points stays 0, so XML built from this
	 * object carries only the name and the five counts as meaningful values.
	 */
	public UserEntity(String name, int nbQuestions, int nbDiscussions, int nbIdeas,
			int nbArticles, int nbAcceptedAnswers) {
		super();
		this.name = name;
		this.nbQuestions = nbQuestions;
		this.nbDiscussions = nbDiscussions;
		this.nbIdeas = nbIdeas;
		this.nbArticles = nbArticles;
		this.nbAcceptedAnswers = nbAcceptedAnswers;
	}

	/**
	 * The only constructor that sets all nine fields at once.
	 */
	public UserEntity(String name, String fullName, String avatar, int points,
			int nbQuestions, int nbDiscussions, int nbIdeas, int nbArticles, int nbAcceptedAnswers) {
		super();
		this.name = name;
		this.fullName = fullName;
		this.avatar = avatar;
		this.points = points;
		this.nbQuestions = nbQuestions;
		this.nbDiscussions = nbDiscussions;
		this.nbIdeas = nbIdeas;
		this.nbArticles = nbArticles;
		this.nbAcceptedAnswers = nbAcceptedAnswers;
	}

	public int getNbAcceptedAnswers() {
		return nbAcceptedAnswers;
	}

	public void setNbAcceptedAnswers(int nbAcceptedAnswers) {
		this.nbAcceptedAnswers = nbAcceptedAnswers;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getNbQuestions() {
		return nbQuestions;
	}

	public void setNbQuestions(int nbQuestions) {
		this.nbQuestions = nbQuestions;
	}

	public int getNbDiscussions() {
		return nbDiscussions;
	}

	public void setNbDiscussions(int nbDiscussions) {
		this.nbDiscussions = nbDiscussions;
	}

	public int getNbIdeas() {
		return nbIdeas;
	}

	public void setNbIdeas(int nbIdeas) {
		this.nbIdeas = nbIdeas;
	}

	public int getNbArticles() {
		return nbArticles;
	}

	public void setNbArticles(int nbArticles) {
		this.nbArticles = nbArticles;
	}

}
