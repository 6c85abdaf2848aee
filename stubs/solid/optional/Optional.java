// Stand-in for the Solid streams library (not served by any registry): only the members this app calls.
package solid.optional;

import java.util.NoSuchElementException;

import solid.functions.Action1;
import solid.functions.Func1;

/**
 * A value that may be absent. Unlike java.util.Optional, {@link #of} accepts null and gives an
 * empty Optional, and {@link #map} gives an empty Optional when the function returns null: the
 * app relies on both (e.g. {@code Optional.of(customer.loyalityMemberInformation).map(i -> i.pools)
 * .or(emptyList)}).
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    /** An Optional holding value, or an empty one when value is null. */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> of(T value) {
        return value == null ? (Optional<T>) EMPTY : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /** The value; throws NoSuchElementException when empty. */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("Optional is empty");
        }
        return value;
    }

    /** The value, or other when empty. */
    public T or(T other) {
        return value != null ? value : other;
    }

    /** The value, or null when empty. */
    public T orNull() {
        return value;
    }

    /** Applies func to the value; empty stays empty, and a null result gives empty. */
    public <R> Optional<R> map(Func1<? super T, ? extends R> func) {
        return value == null ? Optional.<R>of(null) : Optional.<R>of(func.call(value));
    }

    /** Runs action with the value when there is one. */
    public void ifPresent(Action1<? super T> action) {
        if (value != null) {
            action.call(value);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Optional)) {
            return false;
        }
        Object other = ((Optional<?>) o).value;
        return value == null ? other == null : value.equals(other);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return value == null ? "Optional.empty" : "Optional[" + value + "]";
    }
}
