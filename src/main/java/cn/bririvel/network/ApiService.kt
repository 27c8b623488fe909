package cn.bririvel.network

import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.bean.ChallengeListB
import cn.bririvel.bean.ChallengeRankGroupB
import cn.bririvel.bean.ChallengeRankListB
import cn.bririvel.bean.ChallengeSignInGroupDetailB
import cn.bririvel.bean.ChallengeSignInGroupListB
import cn.bririvel.bean.ChallengeSignInMemberListB
import cn.bririvel.bean.ChallengeTaskDetailB
import cn.bririvel.bean.CheckInTaskInfo
import cn.bririvel.bean.CheckUpdateB
import cn.bririvel.bean.CloudWalkDetailB
import cn.bririvel.bean.CloudWalkGroupB
import cn.bririvel.bean.CloudWalkGroupRankB
import cn.bririvel.bean.CloudWalkListB
import cn.bririvel.bean.CloudWalkMapB
import cn.bririvel.bean.CloudWalkPersonRankB
import cn.bririvel.bean.CloudWalkTaskListB
import cn.bririvel.bean.CloudWalkTopRankB
import cn.bririvel.bean.DailyStepInfoB
import cn.bririvel.bean.DiscoveryModelB
import cn.bririvel.bean.DiseaseBookCategoryB
import cn.bririvel.bean.DiseaseItemB
import cn.bririvel.bean.HealthColumnContentDetailB
import cn.bririvel.bean.HealthColumnDetailB
import cn.bririvel.bean.HealthColumnListB
import cn.bririvel.bean.HealthConsultationCategoryB
import cn.bririvel.bean.HealthConsultationMemberB
import cn.bririvel.bean.HealthConsultationRecordB
import cn.bririvel.bean.HealthEvaluationCategoryB
import cn.bririvel.bean.HealthEvaluationDetailB
import cn.bririvel.bean.HealthEvaluationQuestionB
import cn.bririvel.bean.HealthEvaluationRecommendB
import cn.bririvel.bean.HealthEvaluationReportB
import cn.bririvel.bean.HealthPlanDetailB
import cn.bririvel.bean.HealthPlanListB
import cn.bririvel.bean.HealthPlanRecommendB
import cn.bririvel.bean.HealthPlanTaskB
import cn.bririvel.bean.HomeActivityListB
import cn.bririvel.bean.HomeBannerB
import cn.bririvel.bean.HomeGroupRankB
import cn.bririvel.bean.HomeNoticeB
import cn.bririvel.bean.LoginB
import cn.bririvel.bean.MoodDiaryRecordB
import cn.bririvel.bean.OfflineActivityCityItemB
import cn.bririvel.bean.OfflineActivityCitySelectorB
import cn.bririvel.bean.OfflineActivityDetailB
import cn.bririvel.bean.OfflineActivityListItemB
import cn.bririvel.bean.PersonalConfigInfoB
import cn.bririvel.bean.PersonalTenantInfoB
import cn.bririvel.bean.PostCommentB
import cn.bririvel.bean.PostDetailB
import cn.bririvel.bean.PostListB
import cn.bririvel.bean.PostNoticeB
import cn.bririvel.bean.ScoreRankListB
import cn.bririvel.bean.ScoreRecordB
import cn.bririvel.bean.StepRankListB
import cn.bririvel.bean.StepStatisticsB
import cn.bririvel.bean.ThankCardListB
import cn.bririvel.bean.ThankCardRecordB
import cn.bririvel.bean.TodayStepB
import cn.bririvel.bean.TopicDetailB
import cn.bririvel.bean.TopicItemB
import cn.bririvel.bean.UploadOssSignB
import cn.bririvel.bean.UserInfoB

import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.bean.PageBean

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    // 获取token 授权
    @POST("/v1/user/app/custom/login.json")
    suspend fun login(
        @Body mapDonain: RequestBody
    ): BaseResult<LoginB>

    @GET
    suspend fun getTextFromUrl(
        @Url url: String
    ): ResponseBody

    /**
     * platform has a default but comes before the required lang, so a caller that wants the
     * default must name the argument: getLanguageData(lang = code). Passing both values by
     * position also works. The result is a flat HashMap from string keys to strings; a key the
     * server leaves out is simply absent, and nothing at this layer reports it.
     */
    @GET("/v1/system/lang.json")
    suspend fun getLanguageData(
        @Query("platform")
        platform:String = "android",
        @Query("lang")
        lang:String
    ): BaseResult<HashMap<String, String>>

    /**
     * The new password travels as a URL query parameter on a PUT with no body. Retrofit
     * percent-encodes it, so characters such as '&', '+' or spaces reach the server intact.
     * BaseResult<Any> leaves the data untyped, so callers should not rely on its shape.
     */
    @PUT("/v1/user/change/password.json")
    suspend fun initLoginPwd(
        @Query("password")
        password:String,
    ):BaseResult<Any>

    /**
     * 版本更新
     * */
    @GET("/app/version/check.json")
    suspend fun checkUpdate(): BaseResult<CheckUpdateB>

    /**
     * 获取我的用户信息
     */
    @GET("/v1/accounts/my.json")
    suspend fun getMyUserInfo():BaseResult<UserInfoB>

    /**
     * 获取租户信息，用户信息
     */
    @GET("/v1/tenant/book/account/all.json")
    suspend fun getPersonalTenantInfo():BaseResult<PersonalTenantInfoB>

    /**
     * The data part is declared as a plain String, so the server's value is handed over unparsed
     * and any structure inside it has to be decoded by the caller.
     */
    @GET("/v1/user/openpage.json")
    suspend fun getSplashInfo():BaseResult<String>

    /**
     * Like getSplashInfo, the data is typed as String and nothing here parses it.
     */
    @GET("/v1/tenants/cultureWall.json")
    suspend fun getHomeCultureWall():BaseResult<String>

    /**
     * There are no paging parameters, so the whole joined-activity list arrives in one reply as an
     * ArrayList.
     */
    @GET("/v1/activities/join.json")
    suspend fun getHomeActivityList(): BaseResult<ArrayList<HomeActivityListB>>

    /**
     * 获取发现模块数据
     */
    @GET("/v1/tenant/service/open/list.json")
    suspend fun getDiscoveryModel():BaseResult<DiscoveryModelB>

    //****************************************** 分割线 ： 打卡 ******************************************
    /**
     * 获取打卡任务信息
     */
    @GET("/v1/task/center/task.json")
    suspend fun getCheckInTaskInfo():BaseResult<CheckInTaskInfo>

    /**
     * 每日签到
     */
    @POST("/v1/task/center/signin.json")
    suspend fun dailyCheckIn(
        @Body mapDomain:RequestBody
    ):BaseResult<String>

    /**
     * 领取打卡任务奖励
     */
    @POST("/v1/task/center/energy.json")
    suspend fun receiveChallengeTaskReward(
        @Body mapDomain:RequestBody
    ):BaseResult<String>

    //****************************************** 分割线 ： 健康评估 ******************************************
    /**
     * 获取健康评估 分类
     */
    @GET("/v1/evaluation/list.json")
    suspend fun getHealthEvaluationCategory():BaseResult<ArrayList<HealthEvaluationCategoryB>>

    /**
     * 获取健康评估 详情
     */
    @GET("/v1/evaluation/{id}.json")
    suspend fun getHealthEvaluationDetail(
        @Path("id") id:String
    ):BaseResult<HealthEvaluationDetailB>

    /**
     * 获取健康评估 问题列表
     */
    @GET("/v1/evaluation/{id}/question/list.json")
    suspend fun getHealthEvaluationQuestions(
        @Path("id")id:String
    ):BaseResult<ArrayList<HealthEvaluationQuestionB>>

    /**
     * 提交健康评估
     */
    @POST("/v1/evaluation/record/{id}/log/create.json")
    suspend fun submitHealthEvaluation(
        @Path("id")id:String,
        @Body map:RequestBody
    ):BaseResult<String>

    /**
     * 获取健康评估 推荐
     */
    @GET("v1/activities/evaluation/relation/plan/list.json")
    suspend fun getHealthEvaluationRecommend(
        @Query("activityIds") activityIds:String
    ):BaseResult<ArrayList<HealthEvaluationRecommendB>>

    /**
     * 获取健康评估报告
     */
    @GET("/v1/evaluation/report/{evaluationId}/{reportId}.json")
    suspend fun getHealthEvaluationReport(
        @Path("evaluationId") evaluationId:String,
        @Path("reportId")reportId:String
    ):BaseResult<HealthEvaluationReportB>

    /// ****************************************** 分割线 ： 健康计划 ******************************************
    /**
     * 获取健康计划 分类
     */
    @GET("/v1/activity/plan/list.json")
    suspend fun getHealthPlanList():BaseResult<ArrayList<HealthPlanListB>>

    /**
     * 获取健康计划 详情
     */
    @GET("/v1/activity/plan/{activityId}/tasks.json")
    suspend fun getHealthPlanDetail(
        @Path("activityId")activityId:String,
        @Query("activityId")queryActivityId:String = activityId
    ):BaseResult<HealthPlanDetailB>

    /**
     * 获取健康计划推荐
     * @param
     * queryActivityId 作为 tagId 传递
     */
    @GET("/v1/activities/health/plan/list.json")
    suspend fun getHealthPlanRecommend(
        @Query("tagId") queryActivityId:String,
        @Query("orderBy")orderBy:String = "gmt_create desc"
    ):BaseResult<ArrayList<HealthPlanRecommendB>>

    /**
     * 获取健康计划 计划列表,我的任务
     */
    @GET("/v1/activities/plan/list.json")
    suspend fun getHealthPlanTaskList(
        @Query("searchDate")searchDate:String,
        @Query("category")category:String
        // 最近使用计划，或者所有计划
    ):BaseResult<ArrayList<HealthPlanTaskB>>

    /**
     * 加入活动（全局）
     */
    @POST("/v1/activities/{activityId}/join.json")
    suspend fun joinActivity(
        @Path("activityId")activityId:String,
    ):BaseResult<String>

    /// ****************************************** 分割线 ： 主页首页 ******************************************
    //补卡功能
    @PUT("/v1/account/task/{taskId}/complete.json")
    suspend fun punchInTask(
        @Path("taskId") taskId: String,
        @Body body: RequestBody
    ):BaseResult<String>

    /**
     * 获取 首页 公告
     */
    @GET("/v1/app/notices.json")
    suspend fun getHomeNotice():BaseResult<HomeNoticeB>

    /**
     * 获取 首页 banner
     */
    @GET("/v1/app/banners.json")
    suspend fun getHomeBanner():BaseResult<ArrayList<HomeBannerB>>

    /**
     * 获取 首页 每日步数排名
     */
    @GET("/v1/step/{dayKey}/rank.json")
    suspend fun getHomeDailyStepRank(
        @Path("dayKey")dayKey:String,
        @Query("dayKey")queryDayKey:String = dayKey
    ):BaseResult<StepRankListB>

    /**
     * 获取 首页 组内积分排名数据
     */
    @GET("/v1/activities/selfRank.json")
    suspend fun getHomeGroupRank():BaseResult<HomeGroupRankB>

    /**
     * 获取 首页 当月排名信息
     */
    @GET("/v1/score/vitality/rank.json")
    suspend fun getHomeMonthlyScoreRank(
        @Query("beginGmtCreate")beginGmtCreate:String,
        @Query("endGmtCreate")endGmtCreate:String,
    ):BaseResult<ScoreRankListB>

    //****************************************** 分割线 ： 打卡挑战 ******************************************

    /**
     * 获取打卡挑战详情
     */
    @GET("/v1/activity/challenge/c/{activityId}.json")
    suspend fun getChallengeDetail(
        @Path("activityId") unId: String,
    ): BaseResult<ChallengeDetailB>

    /**
     * 获取 签到活动 列表
     */
    @GET("/v1/activity/challenge/list4c_more.json")
    suspend fun getChallengeList(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("isPage") isPage: Boolean = true,
        @Query("isCount") isCount: Boolean = true
    ): BaseResult<ArrayList<ChallengeListB>>

    /**
     * 获取可创建打卡挑战的情况
     */
    @GET("/v1/activity/challenge/c/more3.json")
    suspend fun getCanCreateChallenge(): BaseResult<Boolean>

    /**
     * 创建打卡挑战
     */
    @POST("/v1/activity/challenge/c/create.json")
    suspend fun createChallenge(
        @Body body: RequestBody
    ):BaseResult<String>

    /**
     * 获取我参与的打卡活动
     */
    @GET("/v1/activity/challenge/list4c_more_my.json")
    suspend fun getMyChallengeList(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("isPage") isPage: Boolean = true,
        @Query("isCount") isCount: Boolean = true
    ): BaseResult<ArrayList<ChallengeListB>>

    /**
     * 退出组
     */
    @PUT("/v1/teams/{teamId}/members.json")
    suspend fun exitChallengeTeam(
        @Path("teamId") teamId:String,
        @Body body:RequestBody
    ):BaseResult<String>

    /**
     * 退出挑战
     */
    @PUT("/v1/activities/{activityId}/exit.json")
    suspend fun exitActivity(
        @Path("activityId") activityId:String
    ):BaseResult<String>

    /**
     * 获取挑战 组内成员排名
     */
    @GET("/v1/teams/{teamId}/challenge/members/{activityId}.json")
    suspend fun getChallengeRankGroup(
        @Path("teamId")teamId:String,
        @Path("activityId")activityId:String
    ):BaseResult<ChallengeRankGroupB>

    /**
     * 获取挑战排行榜
     */
    @GET("/v1/activities/rankList.json/{activityId}/{pageNum}/{pageSize}")
    suspend fun getChallengeRankList(
        @Path("activityId")activityId:String,
        @Path("pageNum")pageNum:String,
        @Path("pageSize")pageSize:String
    ):BaseResult<ChallengeRankListB>

    /**
     * 获取每日步数信息
     */
    @GET("/v1/step/list.json")
    suspend fun getDailyStepInfo(
        @Query("dayKeyList") dayKeyList: String
    ): BaseResult<ArrayList<DailyStepInfoB>>

    /**
     * 获取今日步数
     */
    @GET("/v1/step/today.json")
    suspend fun getTodayStep():BaseResult<TodayStepB>

    /**
     * 同步今日步数
     */
    @PUT("/v1/step/app-sync.json")
    suspend fun syncTodayStep(
        @Body domain:RequestBody
    ):BaseResult<Any>

    /**
     * 查询签到 分组列表
     */
    @GET("/v1/teams/{activityId}/list.json")
    suspend fun getChallengeSignInGroupList(
        @Path("activityId") activityId: String
    ): BaseResult<ChallengeSignInGroupListB>

    /**
     * 签到 分组详情
     */
    @GET("/v1/teams/{teamId}/members/{activityId}.json")
    suspend fun getChallengeGroupDetail(
        @Path("teamId") teamId:String,
        @Path("activityId") activityId:String
    ): BaseResult<ChallengeSignInGroupDetailB>

    /**
     * 签到 人员 排行
     */
    @GET("/v1/activities/{activityId}/rank.json")
    suspend fun getChallengeSignInMemberList(
        @Path("activityId")activityId:String,
        @Query("isPage")isPage:Boolean
    ):BaseResult<ChallengeSignInMemberListB>

    /**
     * 创建步数目标
     */
    @POST("/v1/quota/steps/create.json")
    suspend fun createStepAim(
        @Body body:RequestBody
    ):BaseResult<String>

    /**
     * 加入组
     */
    @POST("/v1/teams/{teamId}/members.json")
    suspend fun joinChallengeTeam(
        @Path("teamId") teamId: String,
        @Body body: RequestBody
    ):BaseResult<String>

    /**
     * 获取挑战中的，每日打卡任务详情
     */
    @GET("/v1/account/task/{activityId}/{activityGroupId}/{taskId}/getInfo.json")
    suspend fun getChallengeTaskDetail(
        @Path("activityId")activityId:String,
        @Path("activityGroupId")activityGroupId:String,
        @Path("taskId")taskId:String
    ):BaseResult<ChallengeTaskDetailB>

    /**
     * 签到-创建组
     */
    @POST("/v1/teams/create.json")
    suspend fun createTeam(
        @Body body: RequestBody
    ):BaseResult<String>

    /**
     * 修改步数目标
     */
    @PUT("/v1/quota/steps/update.json")
    suspend fun updateStepAim(
        @Body domain:RequestBody
    ):BaseResult<String>

    /**
     * 签到-编辑组
     */
    @PUT("/v1/teams/{teamId}.json")
    suspend fun editTeam(
        @Path("teamId") teamId: String,
        @Body body: RequestBody
    ):BaseResult<String>

    /**
     * 领取额外奖励
     */
    @POST("/v1/activity/challenge/energy.json")
    suspend fun receiveChallengeExtraReward(
        @Body domain:RequestBody
    ):BaseResult<String>

    //****************************************** 分割线 ： 关于我 ******************************************
    /**
     * 获取积分记录
     */
    @GET("/v1/score/vitality/detail.json")
    suspend fun getScoreRecordList(
        @Query("pageIndex")pageIndex:String,
        @Query("pageSize")pageSize:String,
        @Query("isPage")isPage:Boolean
    ):BaseResult<ScoreRecordB>

    /**
     * 获取积分排行
     */
    @GET("/v1/score/vitality/rank.json")
    suspend fun getScoreRankList(
        @Query("beginGmtCreate")beginGmtCreate:String,
        @Query("endGmtCreate")endGmtCreate:String,
        @Query("pageIndex")pageIndex:Int,
        @Query("pageSize")pageSize:Int,
        @Query("isPage")isPage:Boolean = true
    ):BaseResult<ScoreRankListB>

    /**
     * 获取步数统计信息
     */
    @GET("/v1/step/statistics/list.json")
    suspend fun getStepStatisticsInfo(
        @Query("beginDayKey") beginDayKey:String,
        @Query("endDayKey") endDayKey:String,
        @Query("cycle")cycle:String
    ):BaseResult<StepStatisticsB>

    /**
     * 获取步数排行榜
     */
    @GET("/v1/step/{date}/rank.json")
    suspend fun getStepRankList(
        @Path("date")date:String,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("isPage")isPage:Boolean = true
    ):BaseResult<StepRankListB>

    /**
     * 获取个人信息
     */
    @GET("/v1/account/profile/config/get.json")
    suspend fun getPersonalConfigInfo():BaseResult<PersonalConfigInfoB>

    /**
     * 修改个人信息
     */
    @PUT("/v1/tenant/book/update.json")
    suspend fun editPersonalInfo(
        @Body domain: RequestBody
    ):BaseResult<String>

    /**
     * 获取 感谢卡 卡片种类
     */
    @GET("/v1/app/thank/card/list.json")
    suspend fun getThankCardList():BaseResult<ArrayList<ThankCardListB>>

    /**
     * 发送 感谢卡
     */
    @POST("/v1/app/thank/record/create.json")
    suspend fun createThankCardRecord(
        @Body domain: RequestBody
    ):BaseResult<String>

    /**
     * 获取感谢卡 发送记录
     */
    @GET("/v1/app/thank/record/list.json")
    suspend fun getThankCardRecordList(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("isPage") isPage: Boolean = true,
        @Query("isCount") isCount: Boolean = true
    ):BaseResult<ArrayList<ThankCardRecordB>>

    /**
     * 感谢卡 接收信息
     */
    @GET("/v1/app/thank/card/receive/list.json")
    suspend fun getThankCardReceiveList(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("isPage") isPage: Boolean = true,
        @Query("isCount") isCount: Boolean = true
    ):BaseResult<ArrayList<ThankCardRecordB>>

    /**
     * 移动端提交意见及建议
     */
    @POST("/v1/app/user/feedback/create.json")
    suspend fun feedback(
        @Body mapDomain:RequestBody
    ):BaseResult<String>


    /// ****************************************** 分割线 ： 情绪日记 ******************************************
    /**
     * 获取情绪日记记录列表
     */
    @GET("/v1/app/user-journal/list.json")
    suspend fun getMoodDiaryRecordList(
        @Query("pageIndex")pageIndex:Int,
        @Query("pageSize")pageSize:Int,
        @Query("isPage")isPage:Boolean = true,
        @Query("isCount")isCount:Boolean = true,
        @Query("isToday")isToday:Boolean? = null
    ):BaseResult<ArrayList<MoodDiaryRecordB>>

    /**
     * 情绪日记提交
     */
    @POST("/v1/app/user-journal/create.json")
    suspend fun submitMoodDiary(
        @Body mapDomain:RequestBody
    ):BaseResult<String>

/// ****************************************** 分割线 ： 云走 ******************************************

    /**
     * 获取云走活动配置信息
     */
    @GET("/v1/activity/walk/{activityId}.json")
    suspend fun getCloudWalkDetail(
        @Path("activityId") activityId:String
    ):BaseResult<CloudWalkDetailB>

    /**
     * 获取云走活动个人实时步数&总分
     */
    @GET("/v1/activity/walk/step/person/accumulative.json")
    suspend fun getCloudWalkPersonAccumulativeRank(
        @Query("activityId")activityId:String,
        @Query("pageSize")pageSize:String = "200",
        @Query("pageIndex")pageIndex:Int = 0,
        @Query("teamId")teamId: String? = null
    ):BaseResult<CloudWalkPersonRankB>

    /**
     * 查询-云走-步数-累计排行榜(组)
     */
    @GET("/v1/activity/walk/step/accumulative.json")
    suspend fun getCloudWalkGroupAccumulativeRank(
        @Query("activityId")activityId:String,
        @Query("pageSize")pageSize:String,
        @Query("pageIndex")pageIndex:Int = 0
    ):BaseResult<CloudWalkGroupRankB>

    /**
     * 查询当日云步-个人
     */
    @GET("/v1/activity/walk/step/team/today.json")
    suspend fun getCloudWalkPersonTodayRank(
        @Query("activityId") activityId:String,
        @Query("dayKey") dayKey:String,
        @Query("pageSize")pageSize: String = "200",
        @Query("pageIndex" )pageIndex: Int = 0,
        @Query("teamId") teamId: String? = null
    ):BaseResult<CloudWalkPersonRankB>

    /**
     * 查询-今日云走总排行榜
     */
    @GET("/v1/activity/walk/step/today.json")
    suspend fun getCloudWalkGroupTodayRank(
        @Query("activityId") activityId:String,
        @Query("dayKey") dayKey:String,
        @Query("pageSize")pageSize: String,
        @Query("pageIndex" )pageIndex: Int = 0
    ):BaseResult<CloudWalkGroupRankB>

    /**
     * 查询云走-解锁-累计排行榜(人)
     */
    @GET("/v1/activity/walk/unlock/team/accumulative.json")
    suspend fun getCloudWalkPersonUnlockRank(
        @Query("activityId") activityId:String,
        @Query("pageSize")pageSize: String = "200",
        @Query("pageIndex" )pageIndex: Int = 0,
        @Query("teamId") teamId: String? = null
    ):BaseResult<CloudWalkPersonRankB>

    /**
     * 查询-云走-解锁-累计排行榜(组)
     */
    @GET("/v1/activity/walk/unlock/accumulative.json")
    suspend fun getCloudWalkGroupUnlockRank(
        @Query("activityId") activityId:String,
        @Query("pageSize")pageSize: String,
        @Query("pageIndex" )pageIndex: Int = 0
    ):BaseResult<CloudWalkGroupRankB>

    /**
     * 查询-云走活动列表
     */
    @GET("/v1/activity/walk/c/list.json")
    suspend fun getCloudWalkList(
        @Query("orderBy")orderBy:String = "gmt_start desc",
        @Query("category")category:String = "walk"
    ):BaseResult<ArrayList<CloudWalkListB>>

    /**
     * 获取云走操作任务列表
     */
    @GET("/v1/tasks/{activityId}/walk/list.json")
    suspend fun getCloudWalkTaskList(
        @Path("activityId")activityId:String,
        @Query("activityId")activityIdQuery:String = activityId
    ):BaseResult<ArrayList<CloudWalkTaskListB>>

    /**
     * 查询云走地图标点数据
     */
    @GET("/v1/activity/walk/{activityId}/position/list.json")
    suspend fun getCloudWalkMapData(
        @Path("activityId")activityIdQuery:String,
    ):BaseResult<CloudWalkMapB>

    /**
     * 查询-云走-步数-累计排行榜前列(组)
     */
    @GET("/v1/activity/walk/step/accumulative.json")
    suspend fun getCloudWalkGroupTopRank(
        @Query("activityId") activityId:String
    ):BaseResult<CloudWalkTopRankB>

    /**
     * 查询-云走-步数-累计排行榜前列(人)
     */
    @GET("/v1/activity/walk/step/person/accumulative.json")
    suspend fun getCloudWalkPersonTopRank(
        @Query("activityId") activityId:String
    ):BaseResult<CloudWalkTopRankB>

    /**
     * 查询云走团队总步数
     */
    @GET("/v1/activity/walk/step/total.json")
    suspend fun getCloudWalkGroupTotalStep(
        @Query("activityId")activityId:String,
        @Query("pageSize")pageSize:String,
        @Query("pageIndex")pageIndex:Int = 0,
    ):BaseResult<String>

    /**
     * 查询-云走-步数-团队累计排行榜(人)
     */
    @GET("/v1/activity/walk/step/team/accumulative.json")
    suspend fun getCloudWalTeamAccumulativeRank(
        @Query("activityId") activityId:String,
        @Query("pageSize")pageSize:String = "200",
        @Query("pageIndex" )pageIndex: Int = 0,
        @Query("teamId") teamId: String? = null
    ):BaseResult<CloudWalkPersonRankB>

    /**
     * 查询-云走-积分-累计排行榜(人)
     */
    @GET("/v1/activity/walk/score/team/accumulative.json")
    suspend fun getCloudWalkPersonScoreRank(
        @Query("activityId") activityId:String,
        @Query("pageSize")pageSize:String = "200",
        @Query("pageIndex" )pageIndex: Int = 0,
        @Query("teamId") teamId: String? = null
    ):BaseResult<CloudWalkPersonRankB>

    /**
     * 查询-云走-积分-累计排行榜(组)
     */
    @GET("/v1/activity/walk/score/accumulative.json")
    suspend fun getCloudWalkGroupScoreRank(
        @Query("activityId") activityId:String,
        @Query("pageSize")pageSize:String,
        @Query("pageIndex")pageIndex:Int = 0
    ):BaseResult<CloudWalkGroupRankB>

    /**
     * 查询-我的团队今日步数(人)
     */
    @GET("/v1/activity/walk/step/my/team/today.json")
    suspend fun getCloudWalkGroupMembers(
        @Query("activityId")activityId:String,
        @Query("teamId")teamId:String,
        @Query("dayKey")dayKey:String,
        @Query("pageIndex")pageIndex:Int = 1,
        @Query("pageSize")pageSize:Int = 200,
        @Query("isPage")isPage:Boolean = true
    ):BaseResult<CloudWalkGroupB>

    /**
     * 解锁云走站点
     */
    @PUT("/v1/activity/walk/new/position/unlock.json")
    suspend fun unlockCloudWalkSite(
        @Body domain:RequestBody
    ):BaseResult<Any>

    /// ****************************************** 分割线 ： 宣教文章 ******************************************
    /**
     * 获取宣教列表
     */
    @GET("/v1/course/category/list.json")
    suspend fun getHealthColumnList(
        @Query("category") category :String
    ):BaseResult<ArrayList<HealthColumnListB>>

    /**
     * 获取宣教板块 分类板块 列表
     */
    @GET("/v1/course/{categoryId}/{courseId}.json")
    suspend fun getHealthColumnDetail(
        @Path("categoryId") categoryId:String,
        @Path("courseId") courseId:String,
    ):BaseResult<HealthColumnDetailB>

    /**
     * 获取宣教板块详情
     */
    @GET("/v1/course/{courseId}/detail.json")
    suspend fun getHealthColumnContentDetail(
        @Path("courseId") courseId:String
    ):BaseResult<ArrayList<HealthColumnContentDetailB>>

    /// ****************************************** 分割线 ： 在线咨询 ******************************************
    /**
     * 获取在线咨询 分类列表
     */
    @GET("/v1/coachType/v1.0/coachTypeList.json")
    suspend fun getHealthConsultationCategoryList():BaseResult<ArrayList<HealthConsultationCategoryB>>

    /**
     * 获取在线咨询 分类下宣教人员列表
     */
    @GET("/v1/coachType/v1.0/listByCoachType.json")
    suspend fun getHealthConsultationMemberList(
        @Query("typeEnum")category:String
    ):BaseResult<ArrayList<HealthConsultationMemberB>>

    /**
     * 订阅在线咨询
     */
    @POST("/v1/coachRecord/v1.0/create.json")
    suspend fun subscribeHealthConsultation(
        @Body domain:RequestBody
    ):BaseResult<Any>

    /**
     * 取消订阅
     */
    @POST("/v1/coachRecord/v1.0/cancel.json/{recordId}")
    suspend fun cancelHealthConsultation(
        @Path("recordId")recordId:String
    ):BaseResult<String>

    /**
     * 获取在线咨询 详情
     */
    @GET("/v1/coachRecord/v1.0/getInfo.json")
    suspend fun getHealthConsultationRecord():BaseResult<HealthConsultationRecordB>

    /**
     * 获取在线咨询 数量
     */
    @GET("/v1/coachRecord/v1.0/tenantCount")
    suspend fun getHealthConsultationCount():BaseResult<Int>

    /**
     * 更新在线咨询
     */
    @PUT("/v1/coachRecord/v1.0/update.json")
    suspend fun updateHealthConsultation(
        @Body domain:RequestBody
    ):BaseResult<String>

    /// ****************************************** 分割线 ： 健康档案 ******************************************
    /**
     * 查询健康档案分类
     */
    @GET("/v1/disease/v1.0/typeList.json")
    suspend fun getDiseaseBookCategory():BaseResult<ArrayList<DiseaseBookCategoryB>>

    /**
     * 查询健康档案 疾病查询
     */
    @GET("/v1/disease/v1.0/list.json")
    suspend fun getDiseaseList(
        @Query("isCommon")isCommon:String,
        @Query("illness")illness:String
    ):BaseResult<ArrayList<DiseaseItemB>>

    /**
     * 获取健康档案 类型疾病
     */
    @GET("/v1/disease/v1.0/listByType.json")
    suspend fun getDiseaseListByType(
        @Query("diseaseTypeId")diseaseTypeId:String
    ):BaseResult<ArrayList<DiseaseItemB>>


    /// ****************************************** 分割线 ： 帖子 ******************************************
    /**
     * 获取话题列表
     */
    @GET("/v1/topics/list.json")
    suspend fun getTopicList(
        @Query("pageIndex")pageIndex:Int,
        @Query("pageSize")pageSize:Int,
        @Query("isPage")isPage:Boolean = true,
        @Query("status")status:String = "online"
    ):BaseResult<ArrayList<TopicItemB>>

    /**
     * Takes no parameters and does no paging, so the server alone decides how many hot topics come
     * back.
     */
    @GET("/v1/topics/hot.json")
    suspend fun getHotTopic():BaseResult<ArrayList<TopicItemB>>

    /**
     * Same endpoint as getTopicList, but here the caller chooses orderBy and can ask for a total
     * with isCount. status has a default yet sits before the required orderBy, so keeping "online"
     * means naming the later arguments, e.g. getAllTopicList(orderBy = order, pageIndex = page,
     * pageSize = size).
     */
    @GET("/v1/topics/list.json")
    suspend fun getAllTopicList(
        @Query("status")status:String = "online",
        @Query("orderBy")orderBy: String,
        @Query("pageIndex")pageIndex:Int,
        @Query("pageSize")pageSize:Int,
        @Query("isPage")isPage:Boolean = true,
        @Query("isCount")isCount:Boolean = true
    ):BaseResult<ArrayList<TopicItemB>>

    /**
     * 获取话题详情
     */
    @GET("/v1/topics/{topicId}.json")
    suspend fun getTopicDetail(
        @Path("topicId")topicId:String,
        @Query("stat")stat:String = "y"
    ):BaseResult<TopicDetailB>

    /**
     * 获取帖子列表
     */
    @GET("/v1/posts/list.json")
    suspend fun getPostList(
        @Query("stat")stat:String,
        @Query("orderBy")orderBy: String,
        @Query("pageIndex")pageIndex:Int,
        @Query("pageSize")pageSize:Int,
        @Query("isPage")isPage:Boolean,
        @Query("isCount")isCount:Boolean,
        @Query("topicId")topicId: String? = null
    ):BaseResult<ArrayList<PostListB>>

    /**
     * 发布帖子
     */
    @POST("/v1/posts/create.json")
    suspend fun publishPost(
        @Body domain:RequestBody
    ):BaseResult<Any>

    /**
     * 获取帖子详情信息
     */
    @GET("/v1/posts/{postId}.json")
    suspend fun getPostDetail(
        @Path("postId")postId:String
    ):BaseResult<PostDetailB>

    /**
     * 修改帖子
     */
    @PUT("/v1/posts/{postId}.json")
    suspend fun editPost(
        @Path("postId") postId:String,
        @Body domain:RequestBody
    ):BaseResult<Any>

    /**
     * 删除帖子
     */
    @DELETE("/v1/posts/{postId}.json")
    suspend fun deletePost(
        @Path("postId") postId:String
    ):BaseResult<Any>

    /**
     * 帖子点赞
     */
    @POST("/v1/sns/thumb/up/create.json")
    suspend fun likePost(
        @Body domain:RequestBody
    ):BaseResult<Any>

    /**
     * 获取帖子评论列表
     */
    @GET("/v1/comments/list.json")
    suspend fun getCommentList(
        @Query("postId")postId:String,
        @Query("orderBy")orderBy:String,
        @Query("pageIndex")pageIndex:Int,
        @Query("pageSize")pageSize:Int,
        @Query("isPage")isPage:Boolean,
        @Query("isCount")isCount:Boolean
    ):BaseResult<ArrayList<PostCommentB>>

    /**
     * 提交帖子评论
     */
    @POST("/v1/comments/create.json")
    suspend fun submitComment(
        @Body domain:RequestBody
    ):BaseResult<Any>

    /**
     * 删除评论
     */
    @DELETE("/v1/comments/{commentId}.json")
    suspend fun deleteComment(
        @Path("commentId") commentId:String
    ):BaseResult<Any>
    /// ****************************************** 分割线 ： 消息 ******************************************
    /**
     * 消息列表查询
     */
    @GET("/v1/app/msgs/list.json")
    suspend fun getMessageList(
        @Query("orderBy")orderBy:String,
        @Query("pageIndex")pageIndex:Int,
        @Query("pageSize")pageSize:Int,
        @Query("isPage")isPage:Boolean,
        @Query("isCount")isCount:Boolean
    ):BaseResult<ArrayList<PostNoticeB>>

    /**
     * 修改消息状态
     */
    @PUT("/v1/app/msgs/update.json")
    suspend fun updateMessageStatus():BaseResult<Any>

    /**
     * 获取新消息数
     */
    @GET("/v1/app/msgs/count.json")
    suspend fun getNewNoticeCount(
        @Query("isRead") isRead:Boolean
    ):BaseResult<String>

    /**
     * 提交提醒
     */
    @POST("/v1/push/subscribe.json")
    suspend fun remindMessage(
        @Body domain:RequestBody
    ):BaseResult<Any>

    /// ****************************************** 分割线 ： 打卡挑战 ******************************************
    /**
     * 报名 打卡挑战
     */
    @POST("/v1/activities/{activityId}/join.json")
    suspend fun joinPrivacyChallenge(
        @Path("activityId") activityId: String
    ): BaseResult<String>

    /**
     * 打分
     */
    @POST("/v1/actMark/create.json")
    suspend fun scoreChallenge(
        @Body domain:RequestBody
    ): BaseResult<String>

    /**
     * 删除线下活动
     */
    @DELETE("/v1/activity/offline/{activityId}.json")
    suspend fun deleteOfflineActivity(
        @Path("activityId") activityId: String
    ): BaseResult<String>

    /**
     * 开启匿名 设置
     */
    @POST("/v1/application/management/create.json")
    suspend fun createRankAnonymous(
        @Body domain: RequestBody
    ): BaseResult<Any>

    /**
     * 开启匿名 更改
     */
    @PUT("/v1/application/management/{settingId}.json")
    suspend fun changeRankAnonymous(
        @Path("settingId")id: String,
        @Body domain: RequestBody
    ): BaseResult<Any>

    /// ****************************************** 分割线 ： 线下活动 ******************************************
    /**
     * 获取 线下活动 场馆列表
     */
    @GET("/v1/tenant/v1.0/getLocList.json")
    suspend fun getOfflineActivityCityList():
            BaseResult<ArrayList<OfflineActivityCityItemB>>

    /**
     * 获取 线下活动 场馆列表
     */
    @GET("/v1/activity/offline/all/venue.json")
    suspend fun getOfflineActivityCitySelector():
            BaseResult<ArrayList<OfflineActivityCitySelectorB>>

    /**
     * 获取 线下活动 活动列表
     */
    @GET("/v1/activity/offline/list.json")
    suspend fun getOfflineActivityList(
        @Query("venue")venue:String,
        @Query("lessThanGmtEnd")lessThanGmtEnd:String,
        @Query("status") status: String = "online",
        @Query("orderBy") orderBy: String = "gmt_start desc"
    ): BaseResult<ArrayList<OfflineActivityListItemB>>

    /**
     * 获取 线下活动 活动详情
     */
    @GET("/v1/activity/offline/{activityId}.json")
    suspend fun getOfflineActivityDetail(
        @Path("activityId")activityId:String
    ):BaseResult<OfflineActivityDetailB>

    /**
     * 获取 线下活动 我的组织列表
     */
    @GET("/v1/activity/offline/my.json")
    suspend fun getOfflineActivityMineList(
        @Query("orderBy") orderBy: String = "gmt_start desc"
    ): BaseResult<ArrayList<OfflineActivityListItemB>>

    /**
     * 创建线下活动
     */
    @POST("/v1/activity/offline/create.json")
    suspend fun createOfflineActivity(
        @Body body:RequestBody
    ):BaseResult<String>

    /// ****************************************** 工具类 ******************************************
    /**
     * 获取oss签名
     */
    @GET("/v1/sys/sts/oss.json")
    suspend fun getOssSign(
        @Query("mediaType") mediaType:String
    ):BaseResult<UploadOssSignB>

    /**
     * 获取加密图片 下载地址
     */
    @GET("/v1/sys/oss/url.json")
    suspend fun getFileUrl(@Query("fileKey")fileKey:String):BaseResult<Map<String, String>>

    /**
     * 获取加密图片或加密文件 查看地址
     */
    @GET("/v1/sys/oss/url4mediaId.json")
    suspend fun getMediaUrl(@Query("mediaId")mediaId :String):BaseResult<Map<String, String>>

    @Multipart
    @POST
    suspend fun uploadImage(
        @Url url: String,
        @Part("key") key: RequestBody,
        @Part("policy") policy: RequestBody,
        @Part("OSSAccessKeyId") ossAccessKeyId: RequestBody,
        @Part("success_action_status") success_action_status: RequestBody,
        @Part("signature") signature: RequestBody,
        @Part file: MultipartBody.Part
    ): Any

    //test
    @POST("/test")
    suspend fun tempList(
    ):BaseResult<PageBean<Any>>

}
