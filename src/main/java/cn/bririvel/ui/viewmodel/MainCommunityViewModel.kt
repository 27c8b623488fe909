/*
 * Holds the state and network calls for a community post feed: a paged post list, hot topics, an
 * unread-notice flag and post delete and like actions. PageListHelper fills dataList and
 * contentState, and reads postListType on each request. The other suspend functions each await
 * RetrofitHelper requests and change Compose state only when a result comes back non-null.
 */
package cn.bririvel.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import cn.bririvel.bean.PostListB
import cn.bririvel.bean.TopicItemB
import cn.bririvel.network.ApiService

import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.PageListHelper
import com.jh352160.basic.view.ContentState

class MainCommunityViewModel : ViewModel() {
    /**
     * Becomes true only after the first full request in getFullData returns; if that request
     * throws, it stays false.
     */
    var isInit = false
    var prePostListType = "new"    // 记录切换之前的列表模式

    // 列表模式，hot 为热榜，其余按时间排序
    val postListType = mutableStateOf("new")
    val hotTopicList = mutableStateOf<ArrayList<TopicItemB>>(ArrayList())
    var haveNewNotice = mutableStateOf(false)

    val contentState = mutableStateOf(ContentState.LOADING)
    val dataList = mutableStateListOf<PostListB>()
    /**
     * The call lambda reads postListType when each page is requested, so after the mode changes a
     * new request loads the list in the new order: "hot" sends "hot" and any other value sends
     * "time".
     */
    val pageListHelper = PageListHelper(
        dataList = dataList,
        call = { retrofit, page, size ->
            val type = if (postListType.value == "hot") "hot" else "time"
            retrofit.create(ApiService::class.java).getPostList("y", type, page, size, true, true)
        },
        contentState = contentState
    )


    suspend fun getFullData() {
        pageListHelper.request(true)
        isInit = true
    }

    // 获取热门话题列表
    suspend fun getHotTopicList() {
        val hotTopicListAsync = RetrofitHelper.requestAsync({
            create(ApiService::class.java).getHotTopic()
        })
        // A failed request (null) or a missing data field leaves an empty list rather than the old
        // one.
        hotTopicList.value = hotTopicListAsync.await()?.data ?: ArrayList()
    }

    // 删除帖子
    suspend fun deletePost(activity: BaseActivity, postItem: PostListB) {

        val resultAsync = RetrofitHelper.requestAsync({
            create(ApiService::class.java).deletePost(
                postItem.postId ?: ""
            )
        }, activity = activity)
        val result = resultAsync.await()
        if (result != null) {
            // The post is removed from the list only when the delete request returns a result.
            dataList.remove(postItem)
            activity.toast(getLocalStr("main_community_view_model_success"))
        }
    }

    // 获取未读提示数
    suspend fun getNewNoticeCount() {
        val resultAsync = RetrofitHelper.requestAsync({
            create(ApiService::class.java).getNewNoticeCount(false)
        })
        val result = resultAsync.await()
        // Any data other than the string "0", including null, sets the flag to true.
        if (result != null) haveNewNotice.value = result.data != "0"
    }

    // 点赞帖子
    suspend fun likePost(context: BaseActivity, postItem: PostListB) {
        context.showProgressDialog()

        // 点赞请求需要当前用户的账号ID
        val myInfoResultAsync = RetrofitHelper.requestAsync({
            create(ApiService::class.java).getMyUserInfo()
        })
        val myInfo = myInfoResultAsync.await()?.data
        // The dialog is hidden on this early return as well, so it is never left open.
        if (myInfo == null) {
            context.hideProgressDialog()
            return
        }

        val paramMap = mutableMapOf(
            "accountFrom" to myInfo.account?.accountId,
            "action" to "thumbup",
            "accountTarget" to postItem.accountId,
            "what" to "post",
            "whatObjectId" to postItem.postId,
        )
        val result = RetrofitHelper.requestAsync({
            create(ApiService::class.java).likePost(paramMap.toRequestBody())
        }).await()

        if (result != null) {
            postItem.hasThumbUpState.value = true
            // If stat is null, Kotlin skips this assignment and never evaluates the right side, so
            // the !! cannot throw. A null count becomes 1, and 4 becomes 5.
            postItem.stat?.thumbUpCnt = (postItem.stat!!.thumbUpCnt ?: 0) + 1
        }

        // The dialog is hidden whether or not the like request succeeded.
        context.hideProgressDialog()
    }

}
