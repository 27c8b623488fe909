package cn.bririvel.network

import android.util.Log

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

object ExtraRetrofitHelper {
    private fun initRetrofit(baseUrl: String): Retrofit {
        // 打印网络请求信息
        val loggingInterceptor = HttpLoggingInterceptor {
            // BODY level writes headers and full bodies of every request and response to logcat.
            Log.d("Retrofit", it)
        }.setLevel(HttpLoggingInterceptor.Level.BODY)

        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()
        return Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .build()
    }

    /**
     * Built on first access, so every caller shares one client and base URL.
     */
    val retrofit: Retrofit by lazy { initRetrofit("https://api.service.example")}
}
