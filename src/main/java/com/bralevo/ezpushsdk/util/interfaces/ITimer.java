/*
 * Callbacks for a timed operation: a status poll that returns an int, plus success and error
 * notifications.
 */
package com.bralevo.ezpushsdk.util.interfaces;

public interface ITimer
	{
		int operationStatus();

		void operationSuccess(Object r);

		void operationError(Object msg);

	}
