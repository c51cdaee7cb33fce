package unnamed;

/**
 * Interface for tracking impressions from the various views in a flow.
 */
public interface ImpressionTracker {
    /**
     * Record a view impression (show/display) by a user.
     */
    void recordImpression();
}
