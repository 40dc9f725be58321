/*
 * One payment-history record with five string fields, each also returned unchanged by a getter of
 * the same name.
 */
package com.belsator.customer.objects;

public class HistoryEntity {
    public String PAYMENT_DATE;
    public String TOTAL_AMOUNT;
    public String CHANNEL_TYPE;
    public String REFERENCE_CODE;
    public String BANK;

    public String getPAYMENT_DATE() {
        return PAYMENT_DATE;
    }

    public String getTOTAL_AMOUNT() {
        return TOTAL_AMOUNT;
    }

    public String getCHANNEL_TYPE() {
        return CHANNEL_TYPE;
    }

    public String getREFERENCE_CODE() {
        return REFERENCE_CODE;
    }

    public String getBANK() {
        return BANK;
    }
}
