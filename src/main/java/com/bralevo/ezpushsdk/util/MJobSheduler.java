/*
 * A TimerTask that, each time its Timer fires, calls operationStatus on the ITimer passed in at
 * construction and discards the result.
 */
package com.bralevo.ezpushsdk.util;

import com.bralevo.ezpushsdk.util.interfaces.ITimer;

import java.util.TimerTask;

public class MJobSheduler extends TimerTask
	{

		private ITimer iTimer;

		public MJobSheduler(ITimer iTimer)
			{
				this.iTimer = iTimer;
			}

		public void run()
			{
				iTimer.operationStatus();
			}
	}
