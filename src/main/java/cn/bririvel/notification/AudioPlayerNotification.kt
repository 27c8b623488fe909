/*
 * Builds and keeps up to date an ongoing media-control notification for AudioPlayerService.
 * showNotification loads the cover image with Coil, and only when that request ends does
 * createNotification build a RemoteViews layout with the title, the cover and four buttons whose
 * PendingIntents send actions back to the service. The result is posted as the foreground
 * notification on API 26+ and through NotificationManagerCompat below that. The RemoteViews and
 * Notification are kept in fields so setPlayIcon and setPauseIcon can swap the play button and
 * post again under the same ID. createNotificationChannel has to register the channel before
 * anything is posted on API 26+.
 */
package cn.bririvel.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.toBitmap

import cn.bririvel.R
import cn.bririvel.service.AudioPlayerService

import coil.ImageLoader
import coil.request.ImageRequest

class AudioPlayerNotification {
    /**
     * Must equal the channel id registered in createNotificationChannel, or posting on API 26+
     * finds no channel.
     */
    val CHANNEL_ID = "coa_audio_player"
    private var remoteView: RemoteViews? = null
    private var notification: Notification? = null
    /**
     * startForeground, notify and cancel all use this one ID, so each post replaces the earlier
     * notification and cancel removes it.
     */
    val PLAYER_NOTIFICATION_ID = 1

    /**
     * The notification is built once the cover image request ends. If loading fails, the small
     * icon stands in for the cover image.
     */
    fun showNotification(
        context: Service,
        title: String,
        smallIcon: Int,
        clickIntent: PendingIntent?,
        voicePic: String
    ) {
        // Posting is deferred until the asynchronous image request ends, so setPlayIcon and
        // setPauseIcon do nothing before then.
        ImageLoader(context).enqueue(
            ImageRequest.Builder(context)
                .data(voicePic)
                .target(object : coil.target.Target {
                    override fun onSuccess(result: Drawable) {
                        val bm = (result as BitmapDrawable).bitmap
                        createNotification(context, title, smallIcon, bm)
                    }

                    override fun onError(error: Drawable?) {
                        // If Coil supplies an error drawable it is used; otherwise the small icon
                        // resource is turned into a bitmap, so a notification is built either way.
                        val fallback = error ?: context.resources.getDrawable(smallIcon)
                        createNotification(context, title, smallIcon, fallback.toBitmap())
                    }
                }).build()
        )
    }

    private fun createNotification(context: Service, title: String, smallIcon: Int, bm: Bitmap) {
        // Each call makes a fresh RemoteViews and replaces the stored one, so later icon updates
        // act on the layout of the newest notification.
        remoteView = RemoteViews(context.packageName, R.layout.notification_audio_player)
        remoteView?.setTextViewText(R.id.tv_title, title)
        remoteView?.setImageViewBitmap(R.id.iv_image, bm)
        remoteView?.setOnClickPendingIntent(R.id.iv_play, getPlayIntent(context, "play"))
        remoteView?.setOnClickPendingIntent(R.id.iv_close, getPlayIntent(context, "close"))
        remoteView?.setOnClickPendingIntent(R.id.iv_pre, getPlayIntent(context, "pre"))
        remoteView?.setOnClickPendingIntent(R.id.iv_next, getPlayIntent(context, "next"))
        // Ongoing keeps the user from swiping the player away while it is shown.
        notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setCustomContentView(remoteView)
            .setSmallIcon(smallIcon)
            .setOngoing(true)
            .build()
        // On API 26+ the notification is posted through startForeground, which also puts the
        // service in the foreground; older versions only post it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForeground(PLAYER_NOTIFICATION_ID, notification)
        else {
            // A SecurityException while posting is logged and swallowed, so the player keeps
            // running without a visible notification.
            try {
                with(NotificationManagerCompat.from(context)) {
                    notify(PLAYER_NOTIFICATION_ID, notification!!)
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
    }

    private fun loadVoicePic(context: Context, voicePic: String) {
        ImageLoader(context).enqueue(
            ImageRequest.Builder(context)
                .data(voicePic)
                .target(object : coil.target.Target {
                    override fun onSuccess(result: Drawable) {
                        if (notification == null) return
                        remoteView?.setImageViewBitmap(
                            R.id.iv_image,
                            (result as BitmapDrawable).bitmap
                        )
                        try {
                            with(NotificationManagerCompat.from(context)) {
                                notify(PLAYER_NOTIFICATION_ID, notification!!)
                            }
                        } catch (e: SecurityException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(error: Drawable?) {
                    }
                }).build()
        )
    }

    /**
     * All four buttons use request code 0, yet they get separate PendingIntents because the action
     * is part of intent matching; FLAG_IMMUTABLE satisfies the mutability flag that API 31+
     * demands.
     */
    private fun getPlayIntent(context: Context, action: String): PendingIntent {
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = action
        return PendingIntent.getService(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun setPlayIcon(context: Context) {
        // Until createNotification has run there is nothing to update, so the icon change is
        // dropped instead of being remembered.
        if (notification == null) return
        // Only the stored layout is edited; the change shows up once the notification is posted
        // again below under the same ID.
        remoteView?.setImageViewResource(
            R.id.iv_play,
            R.drawable.ic_audio_notification_play
        )
        try {
            with(NotificationManagerCompat.from(context)) {
                notify(PLAYER_NOTIFICATION_ID, notification!!)
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    fun setPauseIcon(context: Context) {
        // Same guard as setPlayIcon: an icon change before the first build is lost.
        if (notification == null) return
        remoteView?.setImageViewResource(
            R.id.iv_play,
            R.drawable.ic_audio_notification_pause
        )
        try {
            with(NotificationManagerCompat.from(context)) {
                notify(PLAYER_NOTIFICATION_ID, notification!!)
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    fun closeNotification(context: Service) {
        // Mirrors createNotification: leave the foreground state on API 26+, otherwise cancel the
        // notification posted by ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.stopForeground(PLAYER_NOTIFICATION_ID)
        else
            NotificationManagerCompat.from(context).cancel(PLAYER_NOTIFICATION_ID)
    }

    companion object {
        fun createNotificationChannel(context: Context) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = "coa_audio_player"
                // Low importance shows the player without sound or a heads-up popup.
                val importance = NotificationManager.IMPORTANCE_LOW
                val name = "Audio Player"
                val descriptionText = "Audio Player"
                val channel = NotificationChannel(channelId, name, importance).apply {
                    description = descriptionText
                }
                // Register the channel with the system
                val notificationManager: NotificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Registering an id that already exists does not add a second channel, so this can
                // run on every start.
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
