/*
 * Checks responses for logged-in users and, when the JSON body has errCode "401", refreshes both
 * tokens and retries the original request once with the new authorization header. Bodies are read
 * from a clone of the fully buffered source, so the caller still receives them unread. getToken
 * stores the refreshed tokens through BaseUserHelper. If the refresh reports errCode "1004" or has
 * no data, it sends the user to login and throws JSONException, which intercept catches. In that
 * case intercept returns the saved 401 response.
 */
package com.jh352160.basic.network.intercepotor

import android.text.TextUtils
import com.google.gson.JsonParser
import com.jh352160.basic.BaseApp
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.RequestBodyHelper
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

class TokenCheckInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        // 如果未登录则不需要
        if (!BaseUserHelper.isLogin()) {
            // Without a stored access token the request passes through unchanged and no body is
            // inspected.
            return chain.proceed(chain.request().newBuilder().build())
        }
        val request = chain.request()
        var response = chain.proceed(request)
        var bodyString: String?
        response.body!!.let {
            bodyString = safeReadBody(it)
        }
        // safeReadBody also returns an empty string for binary bodies and read errors, so those
        // responses pass through untouched.
        if (TextUtils.isEmpty(bodyString)) return response
        try {
            val json = JSONObject(bodyString)
            // getString throws JSONException when errCode is absent, and the catch below then
            // returns the response as it came.
            val code = json.getString("errCode")
            if (code == "401") {
                val original = response
                // Before the refresh call the original is closed, but a peeked copy of its body is
                // kept. If getToken throws, the caller still gets a readable 401 response.
                response = original.newBuilder().body(original.peekBody(Long.MAX_VALUE)).build()
                original.close()
                val refreshTokenResponse = chain.proceed(refreshTokenRequest())
                // use closes the refresh response once its body has been read and parsed.
                val newToken = refreshTokenResponse.use { refreshed ->
                    refreshed.body!!.let {
                        getToken(safeReadBody(it))
                    }
                }
                // The retry result is returned as is, so a second 401 does not trigger another
                // refresh.
                return chain.proceed(request.newBuilder()
                    .removeHeader("authorization")
                    .addHeader("authorization", newToken)
                    .build())
            }
        } catch (e: JSONException) {
        }

        return response
    }

    @Throws(JSONException::class)
    private fun getToken(result: String): String {
        val `object` = JsonParser().parse(result).asJsonObject
        // The throw lands in intercept's catch block, after the login screen has already been
        // requested.
        if (`object`["errCode"].asString == "1004" || !`object`.has("data")) {
            // refreshToken过期
            BaseApp.context.gotoLoginActivity()
            throw JSONException("token过期")
        }
        val data = `object`["data"].asJsonObject
        val refresh_token = data["refreshToken"].asString
        val access_token = data["accessToken"].asString
        saveTokens(refresh_token, access_token)
        return access_token
    }

    private fun saveTokens(refresh_token: String, access_token: String) {
        BaseUserHelper.saveRefreshToken(refresh_token)
        BaseUserHelper.saveAccessToken(access_token)
    }

    /**
     * The request is a PUT to the api.host system property, or to a default host, and carries the
     * stored refresh token. When no refresh token is stored, that header is an empty string.
     */
    private fun refreshTokenRequest(): Request {
        val requestBody = RequestBodyHelper()
            .addRaw("platform", "android")
            .builder()
        return Request.Builder()
            .url((System.getProperty("api.host") ?: "https://api.service.example") + "/v1/user/token/refresh.json")
            .header("Content-Type", "application/json")
            .header("refreshtoken", BaseUserHelper.getRefreshToken() ?: "")
            .put(requestBody)
            .build()
    }

    /**
     * 提取body字符串
     */
    private fun safeReadBody(responseBody: ResponseBody): String {
        try {
            val localeSource = responseBody.source()
            //全部缓存到缓冲区
            localeSource.request(Long.MAX_VALUE)
            val localeBuffer = localeSource.buffer
            // UTF-8 is the default, replaced by the charset named in the Content-Type when one is
            // given.
            var charset = Charset.forName("utf-8")
            responseBody.contentType()?.let {
                charset = it.charset(charset)
            }
            return if (isPlaintext(localeBuffer)) {
                //clone一份出来。这样不会影响原始流的数据
                val deepCopyBuffer = localeBuffer.clone()
                deepCopyBuffer.readString(charset!!)
            } else {
                ""
            }
        } catch (e: IOException) {
            return ""
        } catch (e: UnsupportedCharsetException) {
            return ""
        }

    }

    /**
     * Looks at no more than 16 code points taken from the first 64 bytes. A control character
     * other than whitespace marks the body as binary. For example, a body starting with byte 0x00
     * yields NUL, which is an ISO control character and not whitespace, so the method returns
     * false.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        return try {
            val prefix = Buffer()
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            var i = 0
            while (i < 16) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
                i++
            }
            true
        } catch (e: EOFException) {
            // truncated UTF-8 sequence
            false
        }

    }
}
