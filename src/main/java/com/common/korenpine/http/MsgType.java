/*
 * Integer codes for Handler messages and for the status field of server replies. RESKEY names the
 * JSON field sendMessageToHSQueue reads, falling back to RESFAIL when it is missing; built failure
 * objects carry -1 instead.
 */
package com.common.korenpine.http;

public class MsgType {
	public static final int ERROR = -102;
	public static final int SUCCESS = -99;
	public static final int NETWORK_DISABLED = -96;
	public static final int PROCESS_SUCCEED_ONE = 3;
	public static final int PROCESS_SUCCEED_TWO = 4;
	public static final int PROCESS_SUCCEED_THREE = 5;
	public static final int PROCESS_SUCCEED_FOUR = 6;
	public static final int PROCESS_SUCCEED_FIVE = 7;
	public static final int PROCESS_SUCCEED_SIX = 8;
	public static final int PROCESS_SUCCEED_SEVEN = 9;
	public static final int PROCESS_SUCCEED_EIGHT = 10;
	public static final String RESKEY = "res";
	public static final int RESFAIL = 0;
	public static final int RESSUCCESS = 1;
}
