/*
 * Holds display labels for service codes 0 to 99, with each label stored at the index equal to its
 * code.
 */
package app.support;

public class ServiceLabels {
    public String[] labels = new String[100];

    public ServiceLabels() {
        for (int i = 0; i < labels.length; i++)
            labels[i] = "";
        // Only the codes listed here get text; every other index stays empty, and reading a code
        // outside 0–99 throws.
        labels[2] = "ATM";
        labels[3] = "\u0634\u0639\u0628\u0647";
        labels[5] = "\u0627\u064a\u0646\u062a\u0631\u0627\u0646\u062a";
        labels[6] = "SMS";
        labels[7] = "\u062a\u0644\u0641\u0646 \u0628\u0627\u0646\u0643";
        labels[8] = "\u062e\u0648\u062f\u062f\u0631\u064a\u0627\u0641\u062a";
        labels[9] = "\u0628\u0627\u0646\u0643 \u067e\u0631\u062f\u0627\u062e\u062a";
        labels[13] = "WEB KIOSK";
        labels[14] = "POS";
        labels[59] = "\u0627\u064a\u0646\u062a\u0631\u0646\u062a";
        labels[99] = "\u0633\u0627\u0645\u0627\u0646\u0647 1521";
    }
}
