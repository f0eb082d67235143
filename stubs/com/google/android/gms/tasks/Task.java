// Stand-in for com.google.android.gms.tasks.Task (Play services, not served here): the result of an
// operation that has already finished, handed to listeners as they are added.
package com.google.android.gms.tasks;

public class Task<T> {
  private final boolean successful;
  private final T result;
  private final Exception exception;

  private Task(boolean successful, T result, Exception exception) {
    this.successful = successful;
    this.result = result;
    this.exception = exception;
  }

  public static <T> Task<T> forResult(T result) {
    return new Task<>(true, result, null);
  }

  public static <T> Task<T> forException(Exception e) {
    return new Task<>(false, null, e);
  }

  public boolean isSuccessful() {
    return successful;
  }

  public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
    listener.onComplete(this);
    return this;
  }
}
