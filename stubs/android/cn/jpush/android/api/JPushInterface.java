/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), whose push service cannot be
 * had here. The registration id the service gives this device is kept in the app's preferences;
 * register() and sendMessage() do what the service does (the host calls them): assign the id, and
 * deliver a custom message as the SDK's broadcast to the app's receiver.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    /** "" until the device is registered. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("registrationId", "");
    }

    public static void register(Context context, String registrationId) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("registrationId", registrationId).apply();
    }

    public static void sendMessage(Context context, String message) {
        context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName()).putExtra(EXTRA_MESSAGE, message));
    }
}
