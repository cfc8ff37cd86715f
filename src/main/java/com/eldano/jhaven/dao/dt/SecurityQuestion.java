/*
 * Holds a security hint question and its answer for the ISecurityQuestion interface; each setter
 * stores its value unchanged, null or empty included, and each getter returns it, with the two
 * fields set independently.
 */
package com.eldano.jhaven.dao.dt;

import org.ifmc.qms.security.dao.ISecurityQuestion;

public class SecurityQuestion implements ISecurityQuestion
{
	private String hintQuestion;
	private String hintAnswer;

	/**
	 * Answer to security question.
	 * 
	 */
	public String getHintAnswer()
	{
		return hintAnswer;
	}

	/**
	 * Security question.
	 * 
	 */
	public String getHintQuestion()
	{
		return hintQuestion;
	}

	/**
	 * Answer to security question.
	 * 
	 */
	public void setHintAnswer(String hintAnswer)
	{
		this.hintAnswer = hintAnswer;
	}

	/**
	 * Security question.
	 * 
	 */
	public void setHintQuestion(String hintQuestion)
	{
		this.hintQuestion = hintQuestion;
	}

}
