/*
 * Runs as a started foreground service. Each start command creates the notification channel where
 * needed, posts an ongoing low-importance notification, and asks the system to restart the service
 * if it is killed.
 */
package bratevan.hzy.app.yunying

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat

import bratevan.hzy.app.R

/** Keeps the app's process alive in the background (as a foreground service), so new orders keep arriving and printing. */
class ForeGroundService : Service() {

    /**
     * Binding is not supported; the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val channelId = "foreground"
        // Notification channels exist only from Android O onwards, and creating the same channel
        // again with the same values does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        // Id 1 is reused, so repeated starts replace the same notification instead of adding new
        // ones.
        startForeground(1, NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.main_tab1_on)
                .setContentTitle(getString(R.string.app_name)).setContentText("正在接收新订单").build())
        // START_STICKY has the system recreate the service after killing it, calling
        // onStartCommand with a null intent, which this code does not read.
        return START_STICKY
    }
}
