package standin;

/**
 * Stand-in for the app's backends (placeholder; being written).
 */
public class BackendServer {
}
