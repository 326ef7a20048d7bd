package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Stand-in for Mob's SMSSDK: no text message can be sent here, so getVerificationCode makes a
 * random 4-digit code for the number and writes it to the log (tag "SMSSDK"); verifyCode, the
 * check Mob's server would make, accepts only the last code made for that number, once.
 */
public class SMSSDK {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final HashMap<String, String> CODES = new HashMap<String, String>();

    /** Nothing to set up: no message service is reached. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    /** listener: an OnSendMessageHandler in SMSSDK; the app passes null. */
    public static void getVerificationCode(String country, String phone, Object listener) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        synchronized (CODES) {
            CODES.put(country + " " + phone, code);
        }
        Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
    }

    public static boolean verifyCode(String country, String phone, String code) {
        synchronized (CODES) {
            String key = country + " " + phone;
            if (code != null && code.equals(CODES.get(key))) {
                CODES.remove(key);
                return true;
            }
            return false;
        }
    }
}
