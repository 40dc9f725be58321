/*
 * Holds four string fields, KV1 to KV3 and KVR, with no behaviour.
 */
package com.belsator.customer.objects;

public class KV {
    public String KV1;
    public String KV2;
    public String KV3;
    public String KVR;
}
