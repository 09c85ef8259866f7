/*
 * Keeps the caller's map itself rather than a copy, so changes made to that map before sending
 * appear in the json. There is no getter.
 */
package com.common.korenpine.model;

import java.util.Map;

/**
 * 登录日志统计，由StatisticsController以json发送到/login/loginLog：上次发送以来各项操作的次数（键为"area|event"）
 */
public class Statistics {
	private Map<String, Integer> events;

	public Statistics(Map<String, Integer> events) {
		this.events = events;
	}
}
