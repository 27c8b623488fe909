package cn.bririvel.network

import android.util.LruCache

import coil.intercept.Interceptor
import coil.request.ImageResult

import com.jh352160.basic.network.RetrofitHelper

class CustomImageInterceptor : Interceptor {

    companion object {
        /**
         * Shared by every instance of this interceptor; holds at most 500 path-to-link entries and
         * evicts the least recently used first.
         */
        private val cache = LruCache<String, String>(500)
    }

    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        //request.data 为String时表示传入的是当前app下的文件路径，需要经过请求转换成可访问的link
        val data = chain.request.data
        //如果不符合条件则不拦截
        if(!(data is String) || data.isEmpty() || data.startsWith("http")) return chain.proceed(chain.request)
        // 读缓存（这里使用了Android提供的LruCache，如果数据库使用了Room可以考虑把装饰类cache字段换成一个新的Room表）
        val link = cache.get(data)
        if (link != null) {
            // 缓存命中，进入下一个拦截器
            return chain.proceed(chain.request.newBuilder().data(link).build())
        }
        // 缓存未命中，发起请求
        val respData = RetrofitHelper.requestAsync {
            // A missing map or key yields an empty string, which is passed on as the request data
            // but not cached.
            create(ApiService::class.java).getFileUrl(data)
        }.await()?.data?.get(data)?:""
        //写缓存
        if (respData.isNotEmpty()) cache.put(data, respData)
        // 进入下一个拦截器
        return chain.proceed(chain.request.newBuilder().data(respData).build())
    }
}
