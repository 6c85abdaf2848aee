package state;

/**
 * A state of a screen, such as EmptyState or LoadingState.
 */
public interface UiState {
}
