/*
 * An outage reply: success flag, message and the outage list, which may be empty or missing.
 */
package com.belsator.customer.objects;

import java.util.ArrayList;

public class SubscriberOutageListEntity {
    public boolean IsSuccess;
    public ArrayList<OutageEntity> OutageList;
    public String ResultMessage;
}
