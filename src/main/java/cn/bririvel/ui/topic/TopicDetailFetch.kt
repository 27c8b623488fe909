/*
 * Loads the details for the activity's topicId through an API service built from this Retrofit.
 */
package cn.bririvel.ui.topic

import cn.bririvel.bean.TopicDetailB
import cn.bririvel.network.ApiService
import com.jh352160.basic.bean.BaseResult
import retrofit2.Retrofit

suspend fun Retrofit.fetchTopicDetail(activity:TopicDetailActivity)
:BaseResult<TopicDetailB>{
   return create(ApiService::class.java).getTopicDetail(activity.topicId)
}
