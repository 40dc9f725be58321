/*
 * A news item: title, body, date and image, all as strings.
 */
package com.belsator.customer.objects;

public class NewsEntity {
    public String NEWS_TITLE;
    public String NEWS_BODY;
    public String NEWS_DATE;
    public String NEWS_IMAGE;
}
