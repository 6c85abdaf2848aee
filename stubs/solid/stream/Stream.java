// Stand-in for the Solid streams library (not served by any registry): only the members this app calls.
package solid.stream;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

import solid.collections.Indexed;
import solid.functions.Action1;
import solid.functions.Func1;
import solid.optional.Optional;

/**
 * A lazy, re-iterable sequence over an Iterable. Intermediate operations (filter, map, flatMap,
 * index) only wrap the source; nothing runs until a terminal operation (first, forEach, collect)
 * or {@link #iterator()} reads it, and each read goes through the source again.
 * <p>
 * Unlike the library, Stream does not implement java.lang.Iterable: on Java 8+ its default
 * {@code forEach(Consumer)} would make the app's {@code stream.forEach(x -> ...)} calls ambiguous
 * with {@link #forEach(Action1)}. {@link #collect} still hands collectors an Iterable view.
 */
public abstract class Stream<T> {

    /** A fresh iterator over the elements. */
    public abstract Iterator<T> iterator();

    /** A stream over source. The source must not be null. */
    public static <T> Stream<T> stream(final Iterable<T> source) {
        if (source == null) {
            throw new NullPointerException("Stream.stream(null)");
        }
        return new Stream<T>() {
            @Override
            public Iterator<T> iterator() {
                return source.iterator();
            }
        };
    }

    /** The elements for which predicate returns true, in order. */
    public Stream<T> filter(final Func1<? super T, Boolean> predicate) {
        final Stream<T> upstream = this;
        return new Stream<T>() {
            @Override
            public Iterator<T> iterator() {
                final Iterator<T> source = upstream.iterator();
                return new ReadAhead<T>() {
                    @Override
                    boolean advance() {
                        while (source.hasNext()) {
                            T item = source.next();
                            if (Boolean.TRUE.equals(predicate.call(item))) {
                                next = item;
                                return true;
                            }
                        }
                        return false;
                    }
                };
            }
        };
    }

    /** Each element replaced by func's result. */
    public <R> Stream<R> map(final Func1<? super T, ? extends R> func) {
        final Stream<T> upstream = this;
        return new Stream<R>() {
            @Override
            public Iterator<R> iterator() {
                final Iterator<T> source = upstream.iterator();
                return new Iterator<R>() {
                    @Override
                    public boolean hasNext() {
                        return source.hasNext();
                    }

                    @Override
                    public R next() {
                        return func.call(source.next());
                    }
                };
            }
        };
    }

    /** The elements of the Iterables that func returns for each element, concatenated in order. A null Iterable counts as empty. */
    public <R> Stream<R> flatMap(final Func1<? super T, ? extends Iterable<? extends R>> func) {
        final Stream<T> upstream = this;
        return new Stream<R>() {
            @Override
            public Iterator<R> iterator() {
                final Iterator<T> source = upstream.iterator();
                return new ReadAhead<R>() {
                    private Iterator<? extends R> inner = Collections.<R>emptyList().iterator();

                    @Override
                    boolean advance() {
                        while (!inner.hasNext()) {
                            if (!source.hasNext()) {
                                return false;
                            }
                            Iterable<? extends R> part = func.call(source.next());
                            inner = part == null ? Collections.<R>emptyList().iterator() : part.iterator();
                        }
                        next = inner.next();
                        return true;
                    }
                };
            }
        };
    }

    /** Each element paired with its zero-based position. */
    public Stream<Indexed<T>> index() {
        final Stream<T> upstream = this;
        return new Stream<Indexed<T>>() {
            @Override
            public Iterator<Indexed<T>> iterator() {
                final Iterator<T> source = upstream.iterator();
                return new Iterator<Indexed<T>>() {
                    private int position = 0;

                    @Override
                    public boolean hasNext() {
                        return source.hasNext();
                    }

                    @Override
                    public Indexed<T> next() {
                        return new Indexed<>(position++, source.next());
                    }
                };
            }
        };
    }

    /** The first element, or an empty Optional for an empty stream (or a null first element). Reads only one element. */
    public Optional<T> first() {
        Iterator<T> iterator = iterator();
        return iterator.hasNext() ? Optional.of(iterator.next()) : Optional.<T>of(null);
    }

    /** Runs action on every element, in order. */
    public void forEach(Action1<? super T> action) {
        Iterator<T> iterator = iterator();
        while (iterator.hasNext()) {
            action.call(iterator.next());
        }
    }

    /** Hands the whole stream to collector, e.g. {@code collect(ToArrayList.toArrayList())}. */
    public <R> R collect(Func1<? super Iterable<T>, R> collector) {
        Iterable<T> elements = new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return Stream.this.iterator();
            }
        };
        return collector.call(elements);
    }

    /** Iterator that computes its next element ahead, for operations that skip elements. */
    private abstract static class ReadAhead<E> implements Iterator<E> {
        E next;
        private boolean ready;
        private boolean done;

        /** Stores the next element in {@link #next} and returns true, or returns false at the end. */
        abstract boolean advance();

        @Override
        public boolean hasNext() {
            if (!ready && !done) {
                if (advance()) {
                    ready = true;
                } else {
                    done = true;
                }
            }
            return ready;
        }

        @Override
        public E next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            ready = false;
            E result = next;
            next = null;
            return result;
        }
    }
}
