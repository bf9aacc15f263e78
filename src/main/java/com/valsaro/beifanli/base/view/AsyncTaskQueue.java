/*
 * Runs queued tasks strictly one at a time, collects each result in order, and reports the whole
 * list once the queue drains. processNext starts the head task and attaches a listener to it. The
 * task itself must later call notifyResult or fail, possibly asynchronously. A result removes the
 * task and starts the next one; a failure reports cancellation and leaves the queue as it is.
 */
package com.valsaro.beifanli.base.view;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AsyncTaskQueue<Param, Result> {
	
	public static abstract class Task<Param, Result> {

		private interface OnSingleTaskFinishListener<Result> {
			void onResult(Result result);
			void onFailed();
		}

		/**
		 * Set by the queue just before execute, so notifyResult or fail called before processNext
		 * reaches this task does nothing.
		 */
		private OnSingleTaskFinishListener<Result> finishListener;
		protected Param param;
		
		public Task(Param param) {
			this.param = param;
		}

		public abstract void execute(Param param);

		final public void notifyResult(Result result) {
			if (finishListener != null) {
				finishListener.onResult(result);
			}
		}

		final public void fail() {
			if (finishListener != null) {
				finishListener.onFailed();
			}
		}

		void setFinishListener(OnSingleTaskFinishListener<Result> finishListener) {
			this.finishListener = finishListener;
		}
	}
	
	private LinkedList<Task<Param, Result>> tasks = new LinkedList<Task<Param, Result>>();
	/**
	 * Not cleared by this class, so results from an earlier drain remain in the list handed to
	 * onAllFinished.
	 */
	private List<Result> results = new ArrayList<Result>(0);
	private OnTaskFinishListener<Result> finishListener;

	public interface OnTaskFinishListener<Result> {
		void onAllFinished(List<Result> results);
		void onTaskCancelled();
	}

	public void setOnTaskFinishListener(OnTaskFinishListener<Result> listener) {
		finishListener = listener;
	}

	public void addTask(Task<Param, Result> task) {
		tasks.add(task);
	}

	public void processNext() {
		// With an empty queue, onAllFinished fires at once with whatever results already exist.
		if (notifyIfEmpty()) {
			return;
		}

		final Task<Param, Result> task = tasks.get(0);
		task.setFinishListener(new Task.OnSingleTaskFinishListener<Result>() {
			@Override
			public void onResult(Result result) {
				results.add(result);
				onTaskDone(task);
			}

			@Override
			public void onFailed() {
				// The failed task stays at the head and no further task is started; calling
				// processNext again would run it again.
				if (finishListener != null) {
					finishListener.onTaskCancelled();
				}
			}
		});
		task.execute(task.param);
	}

	public int getTaskCount() {
		return tasks.size();
	}

	private void onTaskDone(Task<Param, Result> task) {
		// remove(Object) drops the first equal entry, which is the head here because only the head
		// is ever executed.
		tasks.remove(task);
		if (notifyIfEmpty()) {
			return;
		}

		processNext();
	}

	/**
	 * @return true if should no longer continue
	 */
	private boolean notifyIfEmpty() {
		if (tasks.size() == 0) {
			if (finishListener != null) {
				finishListener.onAllFinished(results);
			}
			return true;
		}

		return false;
	}

}
