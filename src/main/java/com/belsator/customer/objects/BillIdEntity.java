/*
 * A saved bill. LastUpdate starts as an empty string, not null.
 */
package com.belsator.customer.objects;

public class BillIdEntity {
    public String Bill;
    public String Title;
    public String LastUpdate = "";
    public String Custid;
    public boolean IsActive;
}
