package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;

/**
 * Stand-in for Mob's SMSSDK: no text message can be sent here, so getVerificationCode makes a
 * random 4-digit code for the number and writes it to the log (tag "SMSSDK"). Mob's server, which
 * would check the code, is not reached: the app sends the code to its own server with service
 * "ShareSDK".
 */
public class SMSSDK {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Nothing to set up: no message service is reached. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    /** listener: an OnSendMessageHandler in SMSSDK; the app passes null. */
    public static void getVerificationCode(String country, String phone, Object listener) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
    }
}
