/*
 * Extends Practice3 with an int type, a long time and an alert String, each stored as given
 * through plain accessors.
 */
package com.common.korenpine.model;

public class Practice3ListModel extends Practice3 {
	private int modelType; //类型
	private long modelTime;//时间
	private String modelAlert;//提示
	
	public int getModelType() {
		return modelType;
	}
	public void setModelType(int modelType) {
		this.modelType = modelType;
	}
	public long getModelTime() {
		return modelTime;
	}
	public void setModelTime(long modelTime) {
		this.modelTime = modelTime;
	}
	public String getModelAlert() {
		return modelAlert;
	}
	public void setModelAlert(String modelAlert) {
		this.modelAlert = modelAlert;
	}
	/**
	 * Prints only the three fields declared here and does not call super.toString(), so inherited
	 * Practice3 data is absent from the output.
	 */
	@Override
	public String toString() {
		return "Practice3ListModel [modelType=" + modelType + ", modelTime="
				+ modelTime + ", modelAlert=" + modelAlert + "]";
	}
	
}
