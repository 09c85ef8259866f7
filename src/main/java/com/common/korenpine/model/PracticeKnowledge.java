/*
 * A read-only knowledge point: an int id and a name, with getters only.
 */
package com.common.korenpine.model;

/**
 * 练习知识点
 */
public class PracticeKnowledge {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
