/*
 * Posts a tappable notification that opens the main screen, a web page or a room screen. Each
 * method follows the same path: build the target intent, wrap it in a back stack, make a
 * PendingIntent, build an auto-cancelling notification with vibration and the default sound, then
 * post it. Each of the three kinds uses its own fixed number (0, 1 or 2) as both the PendingIntent
 * request code and the notification id. A new post therefore replaces only the earlier
 * notification of the same kind. FLAG_UPDATE_CURRENT refreshes the extras of the existing
 * PendingIntent for that code, so the last url or machine posted is the one that opens.
 */
package com.melvenix.app.utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder

import com.melvenix.app.R
import com.melvenix.app.data.bean.main.PushCoinManchine
import com.melvenix.app.ui.base.SimpleWebViewActivity
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.app.ui.room.RoomActivity

class NotificationUtils {

    companion object {
        fun createEnterAppNotification(context: Context, title: String, msg: String) {
            val resultIntent = MainActivity.createIntent(context)

            val stackBuilder = TaskStackBuilder.create(context)
            // The parent stack comes from the activity's declared parent in the manifest. Pressing
            // back after opening from the notification then goes to those parents instead of
            // leaving the app.
            stackBuilder.addParentStack(MainActivity::class.java)
            stackBuilder.addNextIntent(resultIntent)
            val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            // The vibrate pattern means 0 ms delay and then 200 ms of vibration. setAutoCancel
            // removes the notification once it is tapped.
            val notification: Notification = NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(resultPendingIntent)
                    .setVibrate(longArrayOf(0, 200))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build()
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(0, notification)
        }

        fun createEnterH5Notification(context: Context, title: String, msg: String, url: String) {
            val resultIntent = SimpleWebViewActivity.createIntent(context, url)

            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addParentStack(SimpleWebViewActivity::class.java)
            stackBuilder.addNextIntent(resultIntent)
            // Request code 1 keeps this PendingIntent apart from the main-screen one. Otherwise
            // FLAG_UPDATE_CURRENT would overwrite that intent's extras.
            val resultPendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT)
            val notification: Notification = NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(resultPendingIntent)
                    .setVibrate(longArrayOf(0, 200))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build()
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(1, notification)
        }

        fun createEnterRoomNotification(context: Context, title: String, msg: String, manchine: PushCoinManchine) {
            val resultIntent = RoomActivity.createIntent(context, manchine)

            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addParentStack(RoomActivity::class.java)
            stackBuilder.addNextIntent(resultIntent)
            // Request code 2 pairs with notify id 2. Only the latest room notification is shown,
            // and it opens the machine passed last.
            val resultPendingIntent = stackBuilder.getPendingIntent(2, PendingIntent.FLAG_UPDATE_CURRENT)
            val notification: Notification = NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(resultPendingIntent)
                    .setVibrate(longArrayOf(0, 200))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build()
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(2, notification)
        }
    }
}
