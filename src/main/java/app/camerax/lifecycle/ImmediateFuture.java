/*
 * Wraps an already-known value in a Result built at construction, so it can be read at once.
 */
package app.camerax.lifecycle;

/** A future that already holds its result. */
public final class ImmediateFuture {
    public static final class Result {
        public final Object value;

        /**
         * Package-private, so only this package builds a Result.
         */
        Result(Object value) {
            this.value = value;
        }
    }

    public final Result result;

    public ImmediateFuture(Object value) {
        this.result = new Result(value);
    }
}
