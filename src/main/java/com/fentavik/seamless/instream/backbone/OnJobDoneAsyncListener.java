/*
 * Delivers job results on a background AsyncTask thread instead of the caller's. completeJob hands
 * this listener to a JobStatusCallbackWorker, whose doInBackground calls onJobDone with the stored
 * status and attachment.
 */
package com.fentavik.seamless.instream.backbone;

import android.os.AsyncTask;
import android.os.Build;

public abstract class OnJobDoneAsyncListener<E> extends OnJobDoneListener<E> {

	private class JobStatusCallbackWorker extends AsyncTask<OnJobDoneListener<E>, Void, Void> {

		private int jobStatus = 0;
		private E attachment = null;
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected Void doInBackground(OnJobDoneListener<E>... params) {

			// Only params[0] is read; the two trailing nulls passed by completeJob are ignored.
			OnJobDoneListener<E> listener = null;
			if (params == null || params.length <= 0) {
				return null;
			} else {
				listener = params[0];
			}

			listener.onJobDone(jobStatus, attachment);

			return null;
		}

		JobStatusCallbackWorker setJobStatus(int jobStatus) {
			this.jobStatus = jobStatus;
			return this;
		}

		JobStatusCallbackWorker setAttachment(E attachment) {
			this.attachment = attachment;
			return this;
		}
	}

	@Override
	public void completeJob(int jobStatus){
		// Forwards with a null attachment, so both overloads go through the worker.
		completeJob(jobStatus, null);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void completeJob(int jobStatus, E attachment) {
		// Each call creates a new worker, since an AsyncTask can be executed only once.
		JobStatusCallbackWorker worker = new JobStatusCallbackWorker().setJobStatus(jobStatus).setAttachment(attachment);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new OnJobDoneListener[]{this, null, null});
			
		} else {
			worker.execute(new OnJobDoneListener[]{this, null, null});
		}
	}

}
