package com.belsator.customer;

/**
 * The consumption periods of the bill, shown as BranchInfo shows its reply.
 */
public class GetConsumption extends BranchInfo {
}
