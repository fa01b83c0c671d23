package hzy.app.jpushlibrary.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import hzy.app.networklibrary.util.EventBusUtil

/** Receives JPush's message broadcast (declared in the manifest for JPushInterface.ACTION_MESSAGE_RECEIVED). */
class PushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        EventBusUtil.post(PushEvent())
    }
}
