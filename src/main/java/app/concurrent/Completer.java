package app.concurrent;

import com.google.common.util.concurrent.SettableFuture;

/** The completing side of a future: whoever holds it sets the future's value or failure. */
public class Completer {
  public final SettableFuture<Object> future = SettableFuture.create();

  public boolean set(Object value) {
    return future.set(value);
  }

  public boolean setException(Throwable error) {
    return future.setException(error);
  }
}
