package com.ixneren.common;

/**
 * Callback types handed to asynchronous operations.
 */
public class Callbacks {
	public interface Callback<T> {
		void onResult(T result);
	}
}
