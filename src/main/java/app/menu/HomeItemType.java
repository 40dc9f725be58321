/*
 * Enumerates three item kinds: bill payment, link and service page.
 */
package app.menu;

public enum HomeItemType {
    PAY_BILL,
    LINK,
    SERVICE_PAGE
}
