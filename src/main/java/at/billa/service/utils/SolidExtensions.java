package at.billa.service.utils;

import solid.functions.Action1;

/**
 * Additions to the Solid streams' functions.
 */
public class SolidExtensions {

    /**
     * An Action1 that carries an input: call(item) hands the item and the input given to the
     * constructor to call(item, input).
     */
    public abstract static class InputAction1<T, I> implements Action1<T> {

        private final I input;

        public InputAction1(I input) {
            this.input = input;
        }

        @Override
        public void call(T item) {
            call(item, input);
        }

        public abstract void call(T item, I input);
    }
}
