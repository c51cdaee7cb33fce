/*
 * Records an impression by sending one scribe event tagged with the android platform, the digits
 * component and the impression action, with section, element and details left empty.
 */
package unnamed;

/**
 * Records user impressions in a flow.
 */
class ScribeImpressionTracker implements ImpressionTracker {
    static final String EMPTY_SECTION = "";
    static final String EMPTY_ELEMENT = "";
    static final String EMPTY_DETAILS = "";
    static final String PLATFORM = "android";
    static final String SCRIBE_COMPONENT = "digits";
    static final String IMPRESSION_ACTION = "impression";

    private final ScribeLogger scribeClient;

    public ScribeImpressionTracker(ScribeLogger scribeClient) {
        // Null is rejected here so that recordImpression cannot fail later on a missing client.
        if (scribeClient == null) {
            throw new NullPointerException("scribeClient must not be null");
        }
        this.scribeClient = scribeClient;
    }

    @Override
    public void recordImpression() {
        send(new ScribeEvent.Builder()
                .setPlatform(PLATFORM)
                .setComponent(SCRIBE_COMPONENT)
                .setSection(EMPTY_SECTION)
                .setElement(EMPTY_ELEMENT)
                .setDetails(EMPTY_DETAILS)
                .setAction(IMPRESSION_ACTION)
                .build());
    }

    private void send(ScribeEvent item) {
        // The logger takes an array, so each event goes alone in a one-element array.
        scribeClient.scribe(new ScribeEvent[]{item});
    }

}
