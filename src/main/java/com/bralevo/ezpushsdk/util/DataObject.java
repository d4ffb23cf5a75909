/*
 * Mutable record of plain String fields, each with a getter and a setter and no checks. A field
 * never set reads as null, so a step can rely only on what its handler filled in, and setting a
 * field again replaces the earlier value.
 */
package com.bralevo.ezpushsdk.util;

/**
 * Payload of one request: filled by a handler in sdk/services/handlers and read by the
 * interaction steps it builds.
 */
public class DataObject
	{
		private String senderId;
		private String applicationCode;
		private String hwid;
		private String userId;
		private String notificationId;
		private String tag;
		private String pushToken;

		public String getSenderId()
			{
				return senderId;
			}

		public void setSenderId(String senderId)
			{
				this.senderId = senderId;
			}

		public String getApplicationCode()
			{
				return applicationCode;
			}

		public void setApplicationCode(String applicationCode)
			{
				this.applicationCode = applicationCode;
			}

		public String getHwid()
			{
				return hwid;
			}

		public void setHwid(String hwid)
			{
				this.hwid = hwid;
			}

		public String getUserId()
			{
				return userId;
			}

		public void setUserId(String userId)
			{
				this.userId = userId;
			}

		public String getNotificationId()
			{
				return notificationId;
			}

		public void setNotificationId(String notificationId)
			{
				this.notificationId = notificationId;
			}

		public String getTag()
			{
				return tag;
			}

		public void setTag(String tag)
			{
				this.tag = tag;
			}

		public String getPushToken()
			{
				return pushToken;
			}

		public void setPushToken(String pushToken)
			{
				this.pushToken = pushToken;
			}
	}
