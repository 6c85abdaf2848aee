// Stand-in for the Solid streams library (not served by any registry): only the members this app calls.
package solid.collections;

/** A value together with its zero-based position in a stream (made by {@code Stream.index()}). */
public class Indexed<T> {
    public final int index;
    public final T value;

    public Indexed(int index, T value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Indexed{" + index + ": " + value + "}";
    }
}
