package com.common.korenpine.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 错题表 t_error_question 的实体；退出登录时随其他数据表一起清空
 */
@Table(name = "t_error_question")
public class ErrorQuestion {

	/** 主键 */
	private Integer id;
}
