// Stand-in for the push SDK's message classes (GTTransmitMessage, GTNotificationMessage, GTCmdMessage); called members only.
package com.igexin.sdk.message

/** A pass-through message: its bytes and ids. */
class GTTransmitMessage(val payload: ByteArray?, val taskId: String?, val messageId: String?)

/** A notification shown by the push SDK: its title and text and ids. */
class GTNotificationMessage(val title: String?, val content: String?, val taskId: String?, val messageId: String?)

/** The result of a command sent to the push SDK: which command. */
class GTCmdMessage(val action: Int)
