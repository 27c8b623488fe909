// Stand-in for the push SDK's GTIntentService (base of the app's push-event receiver); called members only.
package com.igexin.sdk

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

/**
 * Receives push events as start intents (see the ACTION_ and EXTRA_ constants) and hands each
 * to its callback, then stops once no start is pending.
 */
abstract class GTIntentService : Service() {

    open fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {}
    abstract fun onReceiveClientId(context: Context?, clientid: String)
    abstract fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?)
    abstract fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?)
    abstract fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?)
    abstract fun onReceiveOnlineState(context: Context?, online: Boolean)
    abstract fun onReceiveServicePid(context: Context?, pid: Int)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) dispatch(intent)
        stopSelf(startId)
        return START_NOT_STICKY
    }

    private fun dispatch(intent: Intent) {
        val ctx: Context = applicationContext ?: this
        fun str(key: String) = intent.getStringExtra(key)
        when (intent.action) {
            ACTION_CLIENT_ID -> str(EXTRA_CLIENT_ID)?.let { onReceiveClientId(ctx, it) }
            ACTION_SERVICE_PID -> onReceiveServicePid(ctx, intent.getIntExtra(EXTRA_PID, 0))
            ACTION_ONLINE_STATE -> onReceiveOnlineState(ctx, intent.getBooleanExtra(EXTRA_ONLINE, false))
            ACTION_TRANSMIT -> onReceiveMessageData(ctx,
                GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD), str(EXTRA_TASK_ID), str(EXTRA_MESSAGE_ID)))
            ACTION_NOTIFICATION_ARRIVED, ACTION_NOTIFICATION_CLICKED -> {
                val msg = GTNotificationMessage(str(EXTRA_TITLE), str(EXTRA_CONTENT), str(EXTRA_TASK_ID), str(EXTRA_MESSAGE_ID))
                if (intent.action == ACTION_NOTIFICATION_ARRIVED) onNotificationMessageArrived(ctx, msg)
                else onNotificationMessageClicked(ctx, msg)
            }
            ACTION_COMMAND_RESULT -> onReceiveCommandResult(ctx, GTCmdMessage(intent.getIntExtra(EXTRA_COMMAND, 0)))
        }
    }

    companion object {
        const val ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID"
        const val ACTION_SERVICE_PID = "com.igexin.sdk.action.SERVICE_PID"
        const val ACTION_ONLINE_STATE = "com.igexin.sdk.action.ONLINE_STATE"
        const val ACTION_TRANSMIT = "com.igexin.sdk.action.TRANSMIT"
        const val ACTION_NOTIFICATION_ARRIVED = "com.igexin.sdk.action.NOTIFICATION_ARRIVED"
        const val ACTION_NOTIFICATION_CLICKED = "com.igexin.sdk.action.NOTIFICATION_CLICKED"
        const val ACTION_COMMAND_RESULT = "com.igexin.sdk.action.COMMAND_RESULT"
        const val EXTRA_CLIENT_ID = "clientId"
        const val EXTRA_PID = "pid"
        const val EXTRA_ONLINE = "online"
        const val EXTRA_PAYLOAD = "payload"
        const val EXTRA_TASK_ID = "taskId"
        const val EXTRA_MESSAGE_ID = "messageId"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_COMMAND = "command"
    }
}
