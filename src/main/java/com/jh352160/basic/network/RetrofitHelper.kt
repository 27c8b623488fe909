/*
 * Builds one lazily created Retrofit client and wraps API calls so that thrown exceptions and
 * server error codes come back as null, with a login redirect, a toast or a callback on the main
 * thread. Callers use the async helpers or request, which runs the caller's lambda through
 * startRequest. Exceptions are caught in request, while error codes inside a BaseResult are mapped
 * in startRequest. Each OkHttp request passes through the token interceptors, gets language and
 * platform headers, and is then logged. The top-level exceptionHandler is added to the scope that
 * each async helper creates.
 */
package com.jh352160.basic.network

import android.util.Log
import com.jh352160.basic.BaseApp
import com.jh352160.basic.BuildConfig
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.base.NetworkException
import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.intercepotor.TokenAddInterceptor
import com.jh352160.basic.network.intercepotor.TokenCheckInterceptor
import com.jh352160.basic.util.LanguageConfig
import com.jh352160.basic.util.NetworkErrorMsgHelper
import com.jh352160.basic.util.ToastUtil
import java.net.UnknownHostException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    /**
     * The base URL comes from the "api.host" system property when it is set. Because the client is
     * lazy, it is built on the first request.
     */
    private val retrofit by lazy { initRetrofit(System.getProperty("api.host") ?: "https://api.example") }

    private fun initRetrofit(baseUrl: String): Retrofit {
        val logInterceptor = HttpLoggingInterceptor(logger = object : HttpLoggingInterceptor.Logger {
                            override fun log(message: String) {
                                // Splits long log messages, so a 7000-character body is logged as
                                // three entries of 3000, 3000 and 1000 characters.
                                message.chunked(3000).forEach {
                                    Log.d("Retrofit", it)
                                }
                            }
                        }).setLevel(
                            if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY
                            else HttpLoggingInterceptor.Level.NONE
                        )

        // Interceptors run in the order they are added, so the logger, added last, sees the
        // request after the token and header interceptors have changed it.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(TokenCheckInterceptor())
            .addInterceptor(TokenAddInterceptor())
            .addInterceptor(Interceptor {
                with(it.request().newBuilder()) {
                    // Only "cn" maps to "zh". Every other language setting, including null, sends
                    // "en".
                    addHeader("lang", if (LanguageConfig.language == "cn") "zh" else "en")
                    addHeader("platform", "android")
                    return@Interceptor it.proceed(build())
                }
            })
            .addInterceptor(logInterceptor)
            .build()
        return Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
    }

    /**
     * Creates a new scope on each call, not bound to any lifecycle, and shows no progress dialog.
     */
    fun <T> requestAsyncSimple(call: suspend Retrofit.(Retrofit) -> T?, onError: (Exception, T?) -> Boolean = { _, _ -> false }): Deferred<T?> {
        val scope = CoroutineScope(Dispatchers.IO + exceptionHandler)
        return scope.async {
            return@async request(call, onError)
        }
    }

    fun <T> requestAsync(call: suspend Retrofit.(Retrofit) -> T?, onError: (Exception, T?) -> Boolean = { _, _ -> false }, activity: BaseActivity? = null): Deferred<T?> {
        val scope = CoroutineScope(Dispatchers.IO + exceptionHandler)
        return scope.async {
            activity?.showProgressDialog()
            // request catches Exception itself, so the dialog is also hidden after a failure that
            // request catches.
            return@async request(call, onError).apply { activity?.hideProgressDialog() }
        }
    }

    /**
     * Delegates with the default onError, which returns false, and no activity.
     */
    fun <T> requestAsync(call: suspend Retrofit.(Retrofit) -> T?): Deferred<T?> = requestAsync(call, activity = null)

    suspend fun <T> request(call: suspend Retrofit.(Retrofit) -> T?, onError: (Exception, T?) -> Boolean = { _, _ -> false }): T? {
        return try {
            return startRequest(call, onError)
        } catch (e: Exception) {
            // Any failure lands here and yields null, after onError has heard of it on the main
            // thread. A toast appears only when the device has no network; other errors are just
            // printed.
            if (!NetCheckUtil.checkNet(BaseApp.context)) {// 手动判断网络是否正常
                // Fire-and-forget: the toast is not awaited before onError runs.
                CoroutineScope(Dispatchers.Main).launch { ToastUtil.showShort(getLocalStr("network_env_error")) }
            }
            // Waits for onError on the main thread before returning null. The Boolean that onError
            // returns is ignored here.
            withContext(Dispatchers.Main) { onError(e, null) }
            e.printStackTrace()
            null
        }
    }

    private suspend fun <T> startRequest(call: suspend Retrofit.(Retrofit) -> T?, onError: (Exception, T?) -> Boolean): T? {
        // The lambda gets retrofit both as receiver and as argument.
        val result = retrofit.call(retrofit)
        if (result is BaseResult<*>) {
            // Codes are compared as strings, so "200" matches but a null errCode falls through to
            // the generic handling.
            when (result.errCode) {
                "216" -> {
                    // token 失效跳转到登录页面
                    CoroutineScope(Dispatchers.Main).launch { BaseApp.context.gotoLoginActivity() }
                    return null
                }
                "1004" -> {
                    CoroutineScope(Dispatchers.Main).launch {
                        BaseApp.currentActivity?.toast(getLocalStr("login_time_out_info"))
                        BaseApp.context.gotoLoginActivity()
                    }
                    return null
                }
                "1014" -> {
                    // 账号未注册
                    CoroutineScope(Dispatchers.Main).launch {
                       ToastUtil.showShort(getLocalStr("login_error_account_not_exsit"))
                    }
                    return null
                }
                "1015" -> {
                    //账号或密码错误
                    CoroutineScope(Dispatchers.Main).launch {
                         ToastUtil.showShort(getLocalStr("login_error_info"))
                    }
                    return null
                }
                "11001",
                "11002" -> {
                    CoroutineScope(Dispatchers.Main).launch { BaseApp.currentActivity?.toast(getLocalStr("health_consulation_reserve_failed")) }
                    return null
                }
                "200" -> return result
                else -> {}
            }
            //其余错误码先交给全局处理和 onError，都未处理时才给出统一Toast
            CoroutineScope(Dispatchers.Main).async {
                // The global handler is asked first; if it returns true, onError is never called.
                // A null errCode is passed on as an empty string.
                if (!BaseApp.context.deliverNetworkError(result) && !onError(NetworkException(result.errCode ?: "", result.errMsg), result)) {
                    BaseApp.currentActivity?.toast(NetworkErrorMsgHelper.getErrorMsg(result.errCode ?: ""))
                }
            }
            // Returns null at once, without waiting for the main-thread handling above.
            return null
        }
        // Results that are not a BaseResult, including null, pass through unchanged.
        return result
    }
}

/**
 * Added to the scopes built by requestAsync and requestAsyncSimple.
 */
val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {

        // Only an unknown-host failure shows the network toast; every exception is printed.
        if (exception is UnknownHostException) {
            ToastUtil.showShort("network_env_error".getLocalStr())
        }
        exception.printStackTrace()
    }
}
