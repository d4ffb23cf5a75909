/*
 * Saves and reads a push token, an application code, a sender id and a registered flag in one
 * private SharedPreferences file named by StaticFields.USER_CREDENTIALS. Each method opens that
 * file itself, so callers need only a Context, with no setup step or call order. Getters return an
 * empty string, or false for the flag, when nothing has been saved yet.
 */
package com.bralevo.ezpushsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FileUtil
	{


		public static String getPushToken(Context context)
			{
			  SharedPreferences sharedPref = context.getSharedPreferences(
				StaticFields.USER_CREDENTIALS, Context.MODE_PRIVATE);
				// An empty string rather than null means no token has been stored.
				return sharedPref.getString(StaticFields.PUSH_TOKEN, "");
			}


		public static void setPushToken(Context context, String pushTokenString)
			{
				SharedPreferences sharedPref = context.getSharedPreferences(
					StaticFields.USER_CREDENTIALS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(StaticFields.PUSH_TOKEN, pushTokenString);
				// commit() writes synchronously on the calling thread, so a getter called
				// afterwards sees the new value; its boolean result is ignored.
				editor.commit();
			}


	public static void setApplicationCode(Context context, String applicationCode)
		{
		SharedPreferences sharedPref = context.getSharedPreferences(
			StaticFields.USER_CREDENTIALS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(StaticFields.APPLICATION_CODE, applicationCode);
		editor.commit();
		}

	public static String getApplicationCode(Context context)
		{
		SharedPreferences sharedPref = context.getSharedPreferences(
			StaticFields.USER_CREDENTIALS, Context.MODE_PRIVATE);
		return sharedPref.getString(StaticFields.APPLICATION_CODE, "");
		}

	public static void setSenderId(Context context, String senderId)
		{
		SharedPreferences sharedPref = context.getSharedPreferences(
			StaticFields.USER_CREDENTIALS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(StaticFields.SENDER_ID, senderId);
		editor.commit();
		}

	public static String getSenderId(Context context)
		{
		SharedPreferences sharedPref = context.getSharedPreferences(
			StaticFields.USER_CREDENTIALS, Context.MODE_PRIVATE);
		return sharedPref.getString(StaticFields.SENDER_ID, "");
		}

	public static boolean isRegistered(Context context)
		{
		SharedPreferences sharedPref = context.getSharedPreferences(
			StaticFields.USER_CREDENTIALS, Context.MODE_PRIVATE);
		return sharedPref.getBoolean(StaticFields.IS_REGISTERED, false);
		}

	/**
	 * The flag can only be set to true; no method here clears it, so isRegistered stays true from
	 * then on.
	 */
	public static void setRegistered(Context context)
		{
		SharedPreferences sharedPref = context.getSharedPreferences(
			StaticFields.USER_CREDENTIALS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(StaticFields.IS_REGISTERED, true);
		editor.commit();
		}

	}
