/*
 * Adds headers to each outgoing request: always a JSON Content-Type, and, when an access token is
 * stored, the token as authorization plus a timestamp and an MD5 signature computed over that
 * timestamp, the token and a fixed string.
 */
package com.jh352160.basic.network.intercepotor

import com.jh352160.basic.util.BaseUserHelper
import java.math.BigInteger
import java.security.MessageDigest
import okhttp3.Interceptor
import okhttp3.Response

class TokenAddInterceptor : Interceptor {

    enum class CONTENT_TYPE(val type: String) {
        URL_ENCODED("application/x-www-form-urlencoded; charset=UTF-8"),
        JSON("application/json; charset=UTF-8");
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends instead of replacing, so a Content-Type the caller already set stays
        // on the request next to this one.
        val builder = chain.request()
            .newBuilder()
            .addHeader("Content-Type", CONTENT_TYPE.JSON.type)

        BaseUserHelper.getAccessToken()?.let {
            builder.addHeader("authorization", it)
            val timestamp = System.currentTimeMillis()
            // The signed text is the millisecond timestamp, the token and the fixed string joined
            // with no separator, and the same timestamp value goes into the timestamp header
            // below.
            val originSign =
                StringBuilder().apply {
                    append(timestamp)
                    append(it)
                    append("SIGN_SALT_PLACEHOLDER")
                }.toString()

            // MD5 hex digest of the sign string, left-padded to 32 chars
            val signature = BigInteger(1, MessageDigest.getInstance("MD5").digest(originSign.toByteArray()))
                .toString(16)
                .padStart(32, '0')

            builder.addHeader(
                "timestamp",
                timestamp.toString()
            )
            builder.addHeader(
                "signature",
                signature
            )
        }
        return chain.proceed(builder.build())
    }
}
