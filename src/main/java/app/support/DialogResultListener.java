/*
 * Notified with the answer chosen on a message dialog.
 */
package app.support;

public interface DialogResultListener {
    void onResult(DialogResult result);
}
