/*
 * Logging entry points by level; every body is empty, so calls output nothing.
 */
package com.bralevo.ezpushsdk.util;

public class DLog
	{
		public static void d(String tag, String msg)
		{
		}

		public static void i(String tag, String msg)
		{
		}

		public static void e(String tag, String msg)
		{
		}
	}
