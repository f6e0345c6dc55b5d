/*
 * Shows a system alert when an order is completed. ensureNotificationChannel registers the
 * high-importance channel that triggerOrderCompletedAlert posts to, so on Android 8 and later it
 * has to run before any alert is posted.
 */
package com.example.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.R
import com.example.data.OrderCompletionNotification

// System alerts for completed orders: one channel, one notification per completion, default sound
object WorkshopNotificationHelper {
    const val CHANNEL_ID = "order_completion_alerts"

    fun ensureNotificationChannel(context: Context) {
        // Channels exist only from Android 8. On older versions each notification's own priority
        // setting is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Order completion alerts", NotificationManager.IMPORTANCE_HIGH)
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }

    fun triggerOrderCompletedAlert(context: Context, notification: OrderCompletionNotification) {
        val alert = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(notification.message)
            .setContentText(notification.details)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        // The ID is the hash of the completion's string id, so posting the same completion again
        // replaces the shown alert instead of adding a second one.
        NotificationManagerCompat.from(context).notify(notification.id.hashCode(), alert)
        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
    }
}
