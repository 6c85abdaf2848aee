// Stand-in for the Solid streams library (not served by any registry): only the members this app calls.
package solid.functions;

/** A function of one argument. */
public interface Func1<T, R> {
    R call(T value);
}
