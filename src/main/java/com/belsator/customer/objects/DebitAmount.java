/*
 * Debt of one bill with its customer and payment ids, all as strings.
 */
package com.belsator.customer.objects;

public class DebitAmount {
    public String BillId;
    public String Debit;
    public String Custid;
    public String PaymentId;
}
