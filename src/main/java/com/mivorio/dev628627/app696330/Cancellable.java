/*
 * Lets callers stop a job without knowing its concrete task type.
 */
package com.mivorio.dev628627.app696330;

/**
 * A background job that can be cancelled; AsyncTask.cancel(boolean) fulfils it.
 */
public interface Cancellable {
	boolean cancel(boolean mayInterruptIfRunning);
}
