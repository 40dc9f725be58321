/*
 * Device, app and bill details, all held as strings.
 */
package com.belsator.customer.objects;

public class InputSmsServiceEntity {
    public String androidVersion;
    public String appVersion;
    public String imei;
    public String billId;
}
