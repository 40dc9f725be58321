/*
 * Lists the three kinds of feedback a FeedbackMessage can carry: bug, setting or feature.
 */
package app.menu;

public enum FeedbackType {
    BUG,
    SETTING,
    FEATURE
}
