/*
 * Carries one answered question with its exam, user and uuid.
 */
package com.common.korenpine.model;

import java.io.Serializable;

/**
 * 交卷单题提交
 */
public class AnwserOne implements Serializable {

	public String uuid;
	public int examId;
	public String userId;
	public EduQuestion edu;
}
