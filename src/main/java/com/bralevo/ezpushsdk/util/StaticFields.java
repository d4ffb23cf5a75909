/*
 * Shared constants: the SharedPreferences file and key names used by FileUtil, two status codes
 * and a broadcast filter string.
 */
package com.bralevo.ezpushsdk.util;

public class StaticFields
	{
		public static String PUSH_TOKEN = "PUSH_TOKEN";
		public static String APPLICATION_CODE = "APPLICATION_CODE";
		public static String SENDER_ID = "SENDER_ID";
		public static String IS_REGISTERED = "IS_REGISTERED";
		public static String USER_CREDENTIALS = "user_credentials";
		/**
		 * STATUS_OK is 1 and STATUS_ERROR is 0.
		 */
		public static int STATUS_OK = 1;
		public static int STATUS_ERROR = 0;



		public static String BROADCAST_SERVICE_FILTER = "com.bralevo.ezpushsdk.sdk.services.broadcast_filter" ;
	}
