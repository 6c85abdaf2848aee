// Stand-in for the Solid streams library (not served by any registry): only the members this app calls.
package solid.collectors;

import java.util.ArrayList;

import solid.functions.Func1;

/** Collector for {@code Stream.collect}: copies every element, in order, into a new ArrayList. */
public final class ToArrayList {

    private ToArrayList() {
    }

    public static <T> Func1<Iterable<T>, ArrayList<T>> toArrayList() {
        return new Func1<Iterable<T>, ArrayList<T>>() {
            @Override
            public ArrayList<T> call(Iterable<T> source) {
                ArrayList<T> list = new ArrayList<>();
                for (T item : source) {
                    list.add(item);
                }
                return list;
            }
        };
    }
}
