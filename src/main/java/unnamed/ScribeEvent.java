/*
 * Assembles an immutable event through a fluent builder. build copies the builder's current
 * values, so later setter calls do not change events already built.
 */
package unnamed;

/**
 * One analytics event: where it happened (platform, component, section, element), its details and
 * its action.
 */
class ScribeEvent {
    final String platform;
    final String component;
    final String section;
    final String element;
    final String details;
    final String action;

    /**
     * Every field is copied as it is, so any part never set on the builder stays null.
     */
    private ScribeEvent(Builder builder) {
        platform = builder.platform;
        component = builder.component;
        section = builder.section;
        element = builder.element;
        details = builder.details;
        action = builder.action;
    }

    /**
     * Each setter returns the same builder so calls can chain; setting a field twice keeps the
     * last value.
     */
    static class Builder {
        private String platform;
        private String component;
        private String section;
        private String element;
        private String details;
        private String action;

        Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        Builder setComponent(String component) {
            this.component = component;
            return this;
        }

        Builder setSection(String section) {
            this.section = section;
            return this;
        }

        Builder setElement(String element) {
            this.element = element;
            return this;
        }

        Builder setDetails(String details) {
            this.details = details;
            return this;
        }

        Builder setAction(String action) {
            this.action = action;
            return this;
        }

        ScribeEvent build() {
            // Each call makes a new event, so one builder can yield several, e.g. by changing only
            // the action between builds.
            return new ScribeEvent(this);
        }
    }
}
