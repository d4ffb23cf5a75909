/*
 * Returns the device's Settings.Secure.ANDROID_ID string, read through the context's content
 * resolver.
 */
package com.bralevo.ezpushsdk.util;

import android.content.Context;
import android.provider.Settings;

public class Utils
	{


		public static String getHWID(Context context)
			{
				return Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
	}
