/*
 * Holds Runnables in FIFO order while stopped, and start() drains them on the caller's thread.
 * While it is running, addTask runs a task at once instead of queueing it.
 */
package com.bralevo.ezpushsdk.util;

import java.util.LinkedList;

public class TaskQueue
	{
		private LinkedList<Runnable> tasks;
		private boolean running;

		public TaskQueue()
			{
				tasks = new LinkedList<Runnable>();
				running = false;
			}

		public void start()
			{
				if(running)
					return;

				running = true;
				runTasks();
			}

		public void stop()
			{
				running = false;
			}

		public void clear()
			{
				synchronized(tasks)
					{
						tasks.clear();
					}
			}

		public void addTask(Runnable task)
			{
				if(running)
				{
					task.run();
				}
				else
					{
						synchronized(tasks)
							{
								tasks.addLast(task);
							}
					}
			}

		public Runnable getNextTask()
			{
				Runnable task;

				synchronized(tasks)
					{
						if(tasks.isEmpty())
							return null;

						task = tasks.removeFirst();
					}
				return task;
			}

		private void runTasks()
			{
				Runnable task;

				// The loop ends early if a task calls stop(); the tasks left over stay queued for
				// the next start().
				while(running)
					{
						task = getNextTask();
						// An empty queue ends the drain but leaves running true, so later addTask
						// calls run their task immediately.
						if(task == null)
							break;
						task.run();
					}
			}
	}
