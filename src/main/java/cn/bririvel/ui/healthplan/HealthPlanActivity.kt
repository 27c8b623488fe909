package cn.bririvel.ui.healthplan

import android.os.Bundle
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import cn.bririvel.bean.HealthPlanDetailB
import cn.bririvel.bean.HealthPlanRecommendB
import cn.bririvel.network.ApiService
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import kotlinx.coroutines.launch

class HealthPlanActivity : BaseActivity(){

    /**
     * 服务活动Id
     */
    private var activityId = ""
    /**
     * tab列表
     */
    private val tabList = arrayListOf<String>()

    internal val lazyState = LazyListState()
    /**
     * 详情数据
     */
    private val planDetail = mutableStateOf<HealthPlanDetailB?>(null)
    /**
     * 推荐列表
     */
    private val recommendList = mutableStateListOf<HealthPlanRecommendB>()

    internal val tabIndex = mutableStateOf(0)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra leaves an empty id.
        activityId = intent.getStringExtra("activityId") ?: ""
        tabList.addAll(
            arrayListOf(
                getLocalStr("health_plan_activity_tab_1"),
                getLocalStr("health_plan_activity_tab_2"),
            )
        )
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            getDetailData()
        }
    }
    /**
     * 请求详情和推荐
     */
    private suspend fun getDetailData() {
        val result = RetrofitHelper.requestAsync(
            loadApi = {
                it.create(ApiService::class.java).getHealthPlanDetail(activityId = activityId)
            }
        ).await()
        val detail = result?.data
        val summary = detail?.planIntroduce?.activitySummary
        if (detail?.planIntroduce?.activitySummary?.type == "image") {
            // 图片类型查询图片
            val fileKey = summary?.fileKey ?: ""
            val img = RetrofitHelper.requestAsync(
                loadApi = {
                    it.create(ApiService::class.java).loadImageKey(keys = fileKey)
                }
            ).await()
            // 显示地址
            summary?.type = "link"
            // Replace the image key with its resolved address and mark the summary as a link; if
            // the lookup gives no entry, the address is empty.
            summary?.fileKey = img?.data?.get(fileKey) ?: ""
        }
        // With no tags there is nothing to recommend, so publish the detail and skip that request.
        if (detail?.planIntroduce?.tagIds.isNullOrEmpty()){
            // 获取不到推荐
            planDetail.value = result?.data
            return
        }
        val recommend = RetrofitHelper.requestAsync(
            loadApi = {
                it.create(ApiService::class.java).getHealthPlanRecommend(
                    tagIds = detail?.planIntroduce?.tagIds
                )
            }
        ).await()
        // Clear first, because this runs again after joining and would otherwise append
        // duplicates.
        recommendList.clear()
        recommendList.addAll(
            recommend?.data?.filter {
                // Leave the current activity out of its own recommendations, then keep at most
                // three.
                it.activity?.activityId != activityId
            }?.take(3) ?: arrayListOf()
        )
        // Set the detail last, so the recommendations are already filled when it changes.
        planDetail.value = result?.data
    }
    /**
     * 报名
     */
    internal suspend fun joinPlan() {
        val result =
            RetrofitHelper.requestAsync(loadApi = {
                it.create(ApiService::class.java).joinActivity(activityId)
            }, activity = this).await()
        // Toast and refresh only for a non-null result.
        if (result != null) {

            toast(this@HealthPlanActivity, getLocalStr("health_plan_activity_success"))
            // 报名后再次请求详情
            getDetailData()
        }

    }
}
