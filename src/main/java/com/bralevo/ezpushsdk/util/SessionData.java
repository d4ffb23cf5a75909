/*
 * Eagerly built singleton: cid is null until setCid runs, then every caller in the process reads
 * the last value stored.
 */
package com.bralevo.ezpushsdk.util;

/**
 * Process-wide holder of the context id that the server gave in its createContextResponse.
 */
public class SessionData
	{
		private static SessionData instance = new SessionData();

		private String cid;

		public static SessionData getInstance()
			{
				return instance;
			}

		private SessionData() {}

		public String getCid()
			{
				return cid;
			}

		public void setCid(String cid)
			{
				this.cid = cid;
			}
	}
