/*
 * One named group of knowledge points. getQuestionClassifies returns the stored list itself, not a
 * copy, so changes to it show here; it is null when the list was never filled.
 */
package com.common.korenpine.model;

import java.util.List;

/**
 * 知识点分组：分组名称及其下的知识点列表
 */
public class PracticeGroupKonwledge {

	private String name;
	private List<PracticeKnowledge> questionClassifies;// 分组下的知识点

	public String getName() {
		return name;
	}

	public List<PracticeKnowledge> getQuestionClassifies() {
		return questionClassifies;
	}
}
