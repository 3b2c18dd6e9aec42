package app.util;

public final class Checks {
  private Checks() {}

  /** Throws IllegalStateException with the message when the state does not hold. */
  public static void checkState(String message, boolean state) {
    if (!state) {
      throw new IllegalStateException(message);
    }
  }
}
