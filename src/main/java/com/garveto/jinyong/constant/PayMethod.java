/*
 * Integer codes for the two payment channels, Alipay and Google Play.
 */
package com.garveto.jinyong.constant;

public class PayMethod {

    public static final int ALIPAY = 0;
    public static final int GOOGLEPLAY = 1;
}
