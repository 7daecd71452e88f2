// Stand-in for Google Play services' com.google.android.gms.tasks.Task: a task that is already
// complete, with a result or an exception. Listeners run later on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final T result;
	private final Exception exception;

	private Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<T>(result, null);
	}

	public static <T> Task<T> forException(Exception exception) {
		return new Task<T>(null, exception);
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public T getResult() {
		if (exception != null) {
			// The library throws RuntimeExecutionException here; this stub wraps the failure in
			// IllegalStateException.
			throw new IllegalStateException(exception);
		}
		return result;
	}

	public <X extends Throwable> T getResult(Class<X> type) throws X {
		if (exception != null && type.isInstance(exception)) {
			throw type.cast(exception);
		}
		return getResult();
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * The activity is ignored, so unlike the library the listener is not removed when it stops.
	 */
	public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
		MAIN.post(() -> listener.onComplete(this));
		return this;
	}

	public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
		if (isSuccessful()) {
			MAIN.post(() -> listener.onSuccess(result));
		}
		return this;
	}

	public Task<T> addOnFailureListener(final OnFailureListener listener) {
		if (!isSuccessful()) {
			MAIN.post(() -> listener.onFailure(exception));
		}
		return this;
	}
}
