package com.fentavik.seamless.instream.backbone;

/**
 * Receives the outcome of a job. completeJob calls onJobDone on the calling thread; status 1
 * means a result was received, 0 that none was.
 */
public abstract class OnJobDoneListener<E> {

	public abstract void onJobDone(int jobStatus, E attachment);

	public void completeJob(int jobStatus) {
		completeJob(jobStatus, null);
	}

	public void completeJob(int jobStatus, E attachment) {
		onJobDone(jobStatus, attachment);
	}
}
