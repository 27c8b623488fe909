/*
 * Provides one shared Retrofit instance, built lazily on first access, whose OkHttp client logs
 * full request and response bodies to Logcat in debug builds and nothing in release builds.
 */
package cn.bririvel.network

import android.util.Log

import com.jh352160.basic.BuildConfig

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

object ExtraRetrofitHelper {
    private fun initRetrofit(baseUrl: String): Retrofit {
        // 打印网络请求信息
        val loggingInterceptor = HttpLoggingInterceptor {
            Log.d("Retrofit", it)
        }.setLevel(
            if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY
            else HttpLoggingInterceptor.Level.NONE
        )

        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()
        // No converter factory is added, so service methods can only use Retrofit's built-in body
        // types.
        return Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .build()
    }

    val retrofit: Retrofit by lazy { initRetrofit("https://api.service.example")}
}
