/*
 * A WorkManager job that first clears a stored timestamp and then posts a high-importance
 * notification that opens SplashV2Activity when tapped. doWork builds the PendingIntent and
 * notification, and on Android O and above it gets the channel id from createChannel. It posts
 * under the same notification id, request code and channel as SkipNotifyWorker, so either worker's
 * notification replaces the other's.
 */
package com.lanravio.service.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lanravio.common.utils.SpUtils
import com.lanravio.service.main.SplashV2Activity
import com.tikreports.like.fans.tik.follow.tok.app.R

class FollowTaskNotifyWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        // Resets SP_CONTROL_REMOVE_TIME to 0 before anything is posted, so the reset happens on
        // every run.
        SpUtils.putLong(applicationContext, "SP_CONTROL_REMOVE_TIME", 0)

        val notificationManagerCompat = NotificationManagerCompat.from(applicationContext)
        val intent = Intent(applicationContext, SplashV2Activity::class.java)
        // Android 6.0 and above gets FLAG_IMMUTABLE; older releases use FLAG_UPDATE_CURRENT
        // instead. Request code 230 with the same intent gives back the PendingIntent that
        // SkipNotifyWorker also uses.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                applicationContext,
                230,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                applicationContext,
                230,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        // From Android O a notification needs a real channel, so the channel is created first;
        // below O the "push" id is ignored by NotificationCompat.
        val notification: Notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationBuilder =
                NotificationCompat.Builder(applicationContext, createChannel(applicationContext)!!)
            val remoteViews = RemoteViews(
                applicationContext.packageName,
                R.layout.b2
            )
            remoteViews.setOnClickPendingIntent(R.id.s0, pendingIntent)
            // The title is a fixed English string rather than a string resource.
            notificationBuilder.setContentTitle("Get Free Followers")
            notificationBuilder.setAutoCancel(true)
            // setOngoing keeps the notification from being swiped away, while setAutoCancel
            // removes it once it is tapped.
            notificationBuilder.setOngoing(true)
            notificationBuilder.setContentText(applicationContext.getString(R.string.iv))
            notificationBuilder.setSmallIcon(R.mipmap.icon_tikfame)
            notificationBuilder.setContentIntent(pendingIntent)
            notificationBuilder.build()
        } else {
            val notificationBuilder =
                NotificationCompat.Builder(applicationContext, "push")
            val remoteViews = RemoteViews(
                applicationContext.packageName,
                R.layout.b2
            )
            remoteViews.setOnClickPendingIntent(R.id.s0, pendingIntent)
            notificationBuilder.setContentTitle("Get Free Followers")
            notificationBuilder.setAutoCancel(true)
            notificationBuilder.setOngoing(true)
            notificationBuilder.setContentText(applicationContext.getString(R.string.iv))
            notificationBuilder.setSmallIcon(R.mipmap.icon_tikfame)
            notificationBuilder.setContentIntent(pendingIntent)
            notificationBuilder.build()
        }
        // Posting id 2223 again replaces any notification already shown with that id.
        notificationManagerCompat.notify(2223, notification)

        return Result.success()
    }

    /**
     * Returns null below Android O and the channel id otherwise. Creating a channel whose id
     * already exists adds no duplicate, so this can run on every job.
     */
    private fun createChannel(context: Context): String? {
        var channelId: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "channel_id2_tikefame"
            val channel = NotificationChannel(
                channelId,
                "channel_name2_tikfame",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "this is channel2_tikefame"
            channel.enableVibration(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
        return channelId
    }
}
