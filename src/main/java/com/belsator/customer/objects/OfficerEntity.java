/*
 * A staff member's name and region, both as strings.
 */
package com.belsator.customer.objects;

public class OfficerEntity {
    public String NAME;
    public String REGION;
}
