package com.jh352160.basic.network

import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.util.ToastUtil
import java.net.UnknownHostException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Shows a localized network-error toast only for an unresolved host. Every exception, including
 * that one, is printed.
 */
val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {

        if (exception is UnknownHostException) {
            ToastUtil.showShort("network_env_error".getLocalStr())
        }
        exception.printStackTrace()
    }
}
