/*
 * Lists the four answers a message dialog button can report.
 */
package app.support;

public enum DialogResult {
    YES, NO, OK, CANCEL
}
