/*
 * Receives Getui push SDK callbacks as a GTIntentService subclass. Pass-through messages go to the
 * base implementation. The client ID, notification arrival and click, command result, online state
 * and service pid callbacks all return Unit and do nothing.
 */
package cn.bririvel.service

import android.content.Context

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

/**
 * description:继承 GTIntentService 接收来自个推的消息。
 */
class GetuiPushIntentService : GTIntentService() {

    // 收到透传消息回调
    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        // This is the only callback that reaches the superclass.
        super.onReceiveMessageData(context, msg)
    }

    // 收到cid回调
    override fun onReceiveClientId(context: Context?, clientid: String) = Unit

    // 收到通知消息回调
    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) = Unit

    // 收到通知消息点击回调
    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) = Unit

    // 收到命令回执回调
    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) = Unit

    // 收到在线状态回调
    override fun onReceiveOnlineState(context: Context?, online: Boolean) = Unit

    /**
     * Service pid reports are dropped like the other status callbacks.
     */
    override fun onReceiveServicePid(context: Context?, pid: Int) = Unit
}
