/*
 * Serializable exam submission: uuid, exam and user ids, plus the answered questions held in
 * several EduQuestion lists.
 */
package com.common.korenpine.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 交卷
 */
public class AnwserSubmit implements Serializable {

	public String uuid;
	public int examId;
	public String userId;
	
	public ArrayList<EduQuestion> answer;
	
	public ArrayList<EduQuestion> single;
	public ArrayList<EduQuestion> multiple;
	public ArrayList<EduQuestion> judge;
	public ArrayList<EduQuestion> blank;
	
}
