// Stand-in for the push SDK's PushService (the app subclasses it as its push service); called members only.
package com.igexin.sdk

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The push channel's service. This stand-in keeps no connection (no network); it just stays started. */
open class PushService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY
}
