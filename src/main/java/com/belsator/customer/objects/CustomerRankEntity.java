/*
 * Figures for a customer's consumption rank, all kept as text.
 */
package com.belsator.customer.objects;

public class CustomerRankEntity {
    public String Count;
    public String Min;
    public String Max;
    public String Rank;
    public String Avg;
}
