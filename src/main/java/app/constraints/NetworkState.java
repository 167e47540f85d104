package app.constraints;

/**
 * The active network as the connectivity tracker last read it.
 */
public record NetworkState(boolean isConnected, boolean isValidated, boolean isMetered,
                           boolean isNotRoaming) {
}
