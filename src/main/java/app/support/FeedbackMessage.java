/*
 * Pairs one feedback text with its kind from FeedbackType.
 */
package app.support;

import app.menu.FeedbackType;

public class FeedbackMessage {
    public FeedbackType type;
    public String message;

    public FeedbackMessage(FeedbackType type, String message) {
        this.type = type;
        this.message = message;
    }
}
