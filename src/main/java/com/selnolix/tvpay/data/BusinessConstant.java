/*
 * Integer codes 0, 1 and 2 tell pay, price and authentication operations apart.
 */
package com.selnolix.tvpay.data;

public class BusinessConstant {
    public static final int PAY = 0;
    public static final int PRICE = 1;
    public static final int AUTHENTICATION = 2;
}
