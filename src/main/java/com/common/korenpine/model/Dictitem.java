/*
 * Dictionary entry with a numeric id and a name that can present itself as a PopItem for a popup
 * list.
 */
package com.common.korenpine.model;

import com.common.korenpine.view.PopItem;

import java.io.Serializable;

/**
 * 字典项
 * 
 * 
 */
public class Dictitem implements Serializable {

	private int dictid;
	private String dictname;
	private PopItem popItem;
	public void setDictid(int dictid) {
		this.dictid = dictid;
	}

	public int getDictid() {
		return this.dictid;
	}

	public void setDictname(String dictname) {
		this.dictname = dictname;
	}

	public String getDictname() {
		return this.dictname;
	}

	@Override
	public String toString() {
		return "Dictitem [dictid=" + dictid + ", dictname=" + dictname + "]";
	}

	/**
	 * Builds the PopItem once, from dictid, dictname and type 0, then reuses it; later setDictid
	 * or setDictname calls do not update it unless setPopItem(null) forces a rebuild.
	 */
	public PopItem getPopItem() {
		if(popItem==null){
			popItem=new PopItem();
			popItem.setId(this.dictid);
			popItem.setType(0);
			popItem.setName(this.dictname);
		}
		return popItem;
	}

	public void setPopItem(PopItem popItem) {
		this.popItem = popItem;
	}
}
