/*
 * Holds a feedback title and its list of typed messages, both starting empty.
 */
package app.support;

import java.util.ArrayList;

public class FeedbackForm {
    public String title = "";
    public ArrayList<FeedbackMessage> messages = new ArrayList<>();
}
