/*
 * Receives a response string together with the tag the caller supplied.
 */
package app.support;

public interface DataCallback {
    void onDataReady(String data, Object tag);
}
