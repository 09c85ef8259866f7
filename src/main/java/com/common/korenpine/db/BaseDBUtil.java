/*
 * Base for the table helpers: each subclass takes the shared FinalDb from the DBmanager singleton
 * and uses escapeSql when it puts string values into quoted where clauses.
 */
package com.common.korenpine.db;

import com.common.korenpine.common.KorenpineApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalDb;

public class BaseDBUtil {
	protected KorenpineApplication application;
	protected FinalDb mFinalDB;
	protected static ExecutorService executorService = Executors.newFixedThreadPool(3);
	
	protected BaseDBUtil(KorenpineApplication application){
		this.application = application;
		mFinalDB = DBmanager.getInstance(application).getmFinalDB();
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号，null原样返回
	 */
	protected static String escapeSql(String value){
		// Each single quote is doubled, so it's becomes it''s and the value stays inside the
		// quoted literal.
		return value == null ? null : value.replace("'", "''");
	}
	
}
