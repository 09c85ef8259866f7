/*
 * Holds an entry's id, type and name, set one at a time through setters; fields keep Java
 * defaults, 0 and null, until set.
 */
package com.common.korenpine.view;

import java.io.Serializable;

/**
 * One entry of a pop-up choice list, built from a dictionary item (id, kind of entry and its
 * shown name). Serializable because the dictionary item that holds it is.
 */
public class PopItem implements Serializable {

	private int id;
	private int type;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}
}
