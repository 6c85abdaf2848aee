/*
 * A field-less UiState whose instances all compare equal, share one fixed hash, and print as
 * Empty.
 */
package state;

public final class EmptyState implements UiState {
    public static final EmptyState instance = new EmptyState();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Null and other types fail here; any other EmptyState is equal, since there are no
        // fields.
        if (!(o instanceof EmptyState)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1822857981;
    }

    @Override
    public String toString() {
        return "Empty";
    }
}
