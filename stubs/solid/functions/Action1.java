// Stand-in for the Solid streams library (not served by any registry): only the members this app calls.
package solid.functions;

/** An action on one argument. */
public interface Action1<T> {
    void call(T value);
}
