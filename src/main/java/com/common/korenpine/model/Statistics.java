package com.common.korenpine.model;

/**
 * 登录日志统计，由StatisticsController以json发送到/login/loginLog
 */
public class Statistics {
}
