/*
 * Request details held in AppConfig.currentInfo, which is reset on every app start.
 */
package com.belsator.customer.objects;

public class InfoEntity {
    public String Bill_Identifier;
    public String Service_Name;
    public String Serial_IMEI;
    public String Mobile_Number;
}
