/*
 * One outage period with its dates, times, request number, address and description. IsPlanned is
 * the only field that is not a string.
 */
package com.belsator.customer.objects;

public class OutageEntity {
    public String BeginDate;
    public String EndDate;
    public String BeginTime;
    public String EndTime;
    public boolean IsPlanned;
    public String RequestNumber;
    public String Address;
    public String Desciption;
}
