/*
 * Creates a StateHolder that starts from the given state.
 */
package states;

import state.StateHolder;

/** Creates shared states. */
public final class StateHolders {
    private StateHolders() {}

    public static StateHolder createState(Object initial) {
        return new StateHolder(initial);
    }
}
