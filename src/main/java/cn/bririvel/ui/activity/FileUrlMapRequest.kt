/*
 * Fetches URLs for several file ids in a single request.
 */
package cn.bririvel.ui.activity

import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

suspend fun Retrofit.fetchFileUrlMap(
    fileIds: List<String?>,
): BaseResult<Map<String, String>> {

    // Ids are joined with semicolons, so [a, b] is sent as "a;b".
    return create(ApiService::class.java).getFileUrl(fileIds.joinToString(separator = ";"))
}
