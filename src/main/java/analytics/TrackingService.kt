package analytics

/**
 * A tracking SDK that the consent decides on.
 */
interface TrackingService<T>
