/*
 * A WorkManager job that asks SkipChecker whether a skip is active at the current time and, if so,
 * has the job run again later. Otherwise it builds the notification through the same steps,
 * channel, request code and notification id as FollowTaskNotifyWorker. Unlike that worker, it sets
 * the RemoteViews layout as the notification content and takes its title from app_name. It does
 * not clear SP_CONTROL_REMOVE_TIME.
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
import com.lanravio.service.utils.SkipChecker
import com.tikreports.like.fans.tik.follow.tok.app.R

/**
 * Posts a splash-opening notification like FollowTaskNotifyWorker's, but only while no skip is
 * active.
 */
class SkipNotifyWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        SpUtils.getLong(applicationContext, "SP_TRIGGER_SKIP_CONTROL_TIME", 0)

        // Result.retry makes WorkManager run the job again later under its backoff policy, so
        // nothing is posted while the skip is active.
        if (SkipChecker.isSkipActive(System.currentTimeMillis())) {
            return Result.retry()
        }

        val notificationManagerCompat = NotificationManagerCompat.from(applicationContext)
        val intent = Intent(applicationContext, SplashV2Activity::class.java)
        // Android 6.0 and above gets FLAG_IMMUTABLE, and older releases use FLAG_UPDATE_CURRENT.
        // The same request code and intent as FollowTaskNotifyWorker give back the same
        // PendingIntent.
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
        val notification: Notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notificationBuilder =
                NotificationCompat.Builder(applicationContext, createChannel(applicationContext)!!)
            val remoteViews = RemoteViews(
                applicationContext.packageName,
                R.layout.b2
            )
            // The click on the s0 view and the content intent both open SplashV2Activity.
            remoteViews.setOnClickPendingIntent(R.id.s0, pendingIntent)
            // Unlike FollowTaskNotifyWorker, the custom RemoteViews layout becomes the
            // notification's content view.
            notificationBuilder.setContent(remoteViews)
            // The title comes from the app_name resource, so it follows the device locale.
            notificationBuilder.setContentTitle(applicationContext.getString(R.string.app_name))
            notificationBuilder.setAutoCancel(true)
            // setOngoing stops a swipe from dismissing it, and setAutoCancel removes it once
            // tapped.
            notificationBuilder.setOngoing(true)
            notificationBuilder.setContentText(applicationContext.getString(R.string.iv))
            notificationBuilder.setSmallIcon(R.mipmap.icon_tikfame)
            notificationBuilder.setContentIntent(pendingIntent)
            notificationBuilder.build()
        } else {
            // Below Android O the "push" channel id is ignored by NotificationCompat, so no
            // channel is created.
            var notificationBuilder =
                NotificationCompat.Builder(applicationContext, "push")
            val remoteViews = RemoteViews(
                applicationContext.packageName,
                R.layout.b2
            )
            remoteViews.setOnClickPendingIntent(R.id.s0, pendingIntent)
            notificationBuilder.setContent(remoteViews)
            notificationBuilder.setContentTitle(applicationContext.getString(R.string.app_name))
            notificationBuilder.setAutoCancel(true)
            notificationBuilder.setOngoing(true)
            notificationBuilder.setContentText(applicationContext.getString(R.string.iv))
            notificationBuilder.setSmallIcon(R.mipmap.icon_tikfame)
            notificationBuilder.setContentIntent(pendingIntent)
            notificationBuilder.build()
        }
        // Shares id 2223 with FollowTaskNotifyWorker, so this notification replaces whichever of
        // the two is showing.
        notificationManagerCompat.notify(2223, notification)

        // Success is returned only once the notification has been posted; the retry path returns
        // before any notification work.
        return Result.success()
    }

    /**
     * Returns null below Android O. On Android O and above it registers the same channel id as
     * FollowTaskNotifyWorker, and re-registering an existing id adds no second channel.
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
