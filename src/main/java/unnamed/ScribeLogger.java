/*
 * Takes any number of analytics events in one varargs call.
 */
package unnamed;

/**
 * Sends analytics events, several at a time.
 */
interface ScribeLogger {
    void scribe(ScribeEvent... events);
}
