/*
 * A field-less UiState whose instances are all equal, which matches the constant hash, and whose
 * toString gives Loading.
 */
package state;

/**
 * Represents a loading state.
 * Contains no data.
 */
public final class LoadingState implements UiState {
    // Shared instance
    public static final LoadingState instance = new LoadingState();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Null and other UiState types fail this check and are treated as unequal.
        if (!(o instanceof LoadingState)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1754354830;
    }

    @Override
    public String toString() {
        return "Loading";
    }
}
