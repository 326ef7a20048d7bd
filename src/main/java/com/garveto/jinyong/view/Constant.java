/*
 * Holds mutable static globals: the play state CurrentState, which is compared with Play (1) or
 * Pause (2), a float Degree starting at 0, SMS request type strings, and subscription status keys.
 */
package com.garveto.jinyong.view;

public class Constant {
    public static int CurrentState = 1;
    public static int Play = 1;
    public static int Pause = 2;

    public static float Degree = 0;

    public static String SMS_TYPE_RESET_PASSWORD = "reset_password";
    public static String SMS_TYPE_SIGN_UP = "sign_up";
    public static String SMS_TYPE_UPDATE_PHONE = "update_phone";

    public static String DM_SUBSCRIPTION_STATUS = "dm_subscription_status";
    public static String SUBSCRIPTION_STATUS = "subscription_status";
}
