package com.brilator.orders.databeans;

/**
 * Bean for Customer Profile
 */
public class CustomerProfileDataBean {

}
