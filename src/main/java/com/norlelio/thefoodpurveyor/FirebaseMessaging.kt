/*
 * Turns each received push message into a system notification that opens MainActivity.
 * onMessageReceived reads the title, body, image URL and channel id from the message's
 * notification payload, makes sure the channel exists, and builds a notification whose tap intent
 * carries the message's blastID and blastHeaderID data fields. When an image URL is present,
 * posting waits for Glide to load it as a bitmap for the large icon, and the notification is
 * posted without that icon if the load fails. Without an image URL it posts at once. Every post
 * uses notification id 0, so a new message replaces the one already shown.
 */
package com.norlelio.thefoodpurveyor

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebaseMessaging : FirebaseMessagingService() {

    companion object {
        private val TAG = "FirebaseMessaging"
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "onNewToken")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val title = remoteMessage.notification?.title
        val body = remoteMessage.notification?.body
        val imageUrl = remoteMessage.notification?.imageUrl
        // When the payload names no channel, "Notifications" is used, and the same id is passed to
        // both the channel and the builder so that they match.
        val notifID = remoteMessage.notification?.channelId ?: "Notifications"

        // Creating a channel whose id already exists does not fail on Android and leaves the
        // user's settings for that channel in place.
        val channel = NotificationChannel(notifID, "Notifications", NotificationManager.IMPORTANCE_HIGH)
        channel.setShowBadge(true)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)

        val intent = Intent(this, MainActivity::class.java)
        // With the standard launch mode, these two flags bring an already running MainActivity to
        // the front and deliver this intent to its onNewIntent instead of stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("blastID",remoteMessage.data["blastID"])
        intent.putExtra("blastHeaderID", remoteMessage.data["blastHeaderID"])
        // Request code 0 with FLAG_CANCEL_CURRENT makes each message cancel the previous pending
        // intent, so only the newest blastID extras reach the activity. A mutability flag is
        // required from Android 12.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT or
                PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, notifID)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_bites)
            .setColor(resources.getColor(R.color.plum, null))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        if(imageUrl != null) {
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The bitmap becomes the large icon, and the notification is posted only
                        // once the image has arrived.
                        builder.setLargeIcon(resource)
                        notificationManager.notify(0, builder.build())
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    // On a failed load the notification is still posted, without a large icon.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        notificationManager.notify(0, builder.build())
                    }
                })
        }
        else {
            notificationManager.notify(0, builder.build())
        }
    }
}
