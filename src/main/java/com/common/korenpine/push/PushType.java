package com.common.korenpine.push;

/**
 * 推送类型
 */
public class PushType {
	/**
	 * These values are sent as the "push_type" extra. An intent without the extra matched neither
	 * keyword.
	 */
	public static final int COURSE = 2; // 课程
	public static final int EXAM = 1; // 考试

}
