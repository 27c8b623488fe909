/*
 * Holds the home screen's Compose state and fills it from suspend network calls, then routes
 * banner taps to other screens. Each loader sends one request through RetrofitHelper.requestAsync,
 * awaits it, and writes the response data into its state holder only when the awaited result is
 * non-null. The team, daily-step and monthly-score loaders all write the same rankInfo, so
 * whichever finishes last decides what it holds. Three private converters turn the different rank
 * record shapes into RankListB so the UI reads one type. bannerDispatchJump picks a UIHelper
 * destination from the banner's extend jumpMode and type.
 */
package cn.bririvel.ui.viewmodel

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import cn.bririvel.bean.HomeActivityListB
import cn.bririvel.bean.HomeBannerB
import cn.bririvel.bean.HomeGroupRankB
import cn.bririvel.bean.HomeNoticeB
import cn.bririvel.bean.HomeRankB
import cn.bririvel.bean.RankListB
import cn.bririvel.bean.ScoreRankListItemB
import cn.bririvel.bean.StepRankListItemB
import cn.bririvel.network.ApiService
import cn.bririvel.util.Constant
import cn.bririvel.util.UIHelper
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.network.RetrofitHelper
import java.text.SimpleDateFormat

class MainHomeViewModel : ViewModel() {
    // 企业文化墙
    val cultureWall: MutableState<String?> = mutableStateOf(null)

    // 滚动通知
    val homeNotice: MutableState<HomeNoticeB?> = mutableStateOf(null)

    // 首页轮播图
    val bannerList: MutableState<List<HomeBannerB>?> = mutableStateOf(null)

    // 选中的排行榜 0：步数 1：积分
    val selectRankTab: MutableState<Int> = mutableStateOf(0)

    // 是否有团队步数排行榜
    val haveGroupRank: MutableState<Boolean> = mutableStateOf(false)

    // 排行榜信息
    val rankInfo: MutableState<HomeRankB?> = mutableStateOf(null)

    // 活动列表
    val activityList: SnapshotStateList<HomeActivityListB> = mutableStateListOf()

    // 滚动状态
    val lazyState = LazyListState()

    // 获取企业文化墙
    suspend fun getCultureWall() {
        // When the awaited result is null, cultureWall keeps whatever it held before, since
        // nothing is cleared on failure.
        RetrofitHelper.requestAsync { retrofit ->
            retrofit.create(ApiService::class.java)
                .getHomeCultureWall()
        }.await()?.let {
            // A non-null response whose data is null still overwrites any earlier value with null.
            cultureWall.value = it.data
        }
    }

    // 获取滚动通知
    suspend fun getHomeNotice() {
        // Same request pattern as the culture wall; homeNotice is left untouched when the awaited
        // result is null.
        RetrofitHelper.requestAsync { retrofit ->
            retrofit.create(ApiService::class.java)
                .getHomeNotice()
        }.await()?.let {
            homeNotice.value = it.data
        }
    }

    // 获取首页轮播图
    suspend fun getBanner() {
        // The banner list is replaced wholesale; its entries are later handed to
        // bannerDispatchJump when tapped.
        RetrofitHelper.requestAsync { retrofit ->
            retrofit.create(ApiService::class.java)
                .getHomeBanner()
        }.await()?.let {
            bannerList.value = it.data
        }
    }

    // 获取活动列表
    suspend fun getActivityList() {
        RetrofitHelper.requestAsync { retrofit ->
            retrofit.create(ApiService::class.java)
                .getHomeActivityList()
        }.await()?.let {
            // The list is cleared first so a reload replaces the old activities instead of
            // appending to them, and null data leaves it empty.
            activityList.clear()
            activityList.addAll(it.data ?: arrayListOf())
        }
    }

    // 获取团队步走排行榜
    suspend fun getGroupWalkRank() {
        RetrofitHelper.requestAsync { retrofit ->
            retrofit.create(ApiService::class.java)
                .getHomeGroupRank()
        }.await()?.let {
            val data = it.data
            // The presence of activityId decides whether a team rank exists; null data and a null
            // activityId both count as no team rank.
            if (data?.activityId != null) {
                haveGroupRank.value = true
                // 将接口返回值转换成通用实体
                val rankList = data.ranks?.map { bean -> convertGroupBeanToListBean(bean) } ?: arrayListOf()
                // current is copied to a local so its null check and the conversion read the same
                // value.
                val current = data.current
                val selfBean =
                    if (current != null) {
                        convertGroupBeanToListBean(current)
                    } else {
                        null
                    }

                // Unlike the daily and monthly loaders, this one also fills activityName and
                // activityId for the team board.
                rankInfo.value = HomeRankB().apply {
                    activityName = data.title
                    activityId = data.activityId
                    ranks = rankList as ArrayList<RankListB>
                    // 尝试获取本人排名信息
                    self = selfBean
                }
            } else {
                // 没有团队步走排行榜显示积分榜
                selectRankTab.value = 1
            }
        }
    }

    // 获取每日步数排行榜
    suspend fun getDailyStepRank() {
        RetrofitHelper.requestAsync { retrofit ->
            // 获取当前日期
            val sdf = SimpleDateFormat("yyyyMMdd")
            val date = sdf.format(System.currentTimeMillis())
            retrofit.create(ApiService::class.java)
                .getHomeDailyStepRank(date)
        }.await()?.let {
            val data = it.data
            if (data != null) {
                val rankList = data.ranks?.map { bean -> convertStepBeanToListBean(bean) } ?: arrayListOf()
                // The caller's own entry is converted separately, so it can appear alongside the
                // list even when it is not among the returned ranks.
                val selfBean =
                    if (data.current != null) {
                        convertStepBeanToListBean(data.current!!)
                    } else {
                        null
                    }

                // rankInfo is replaced by a fresh object, so activityName and activityId keep
                // HomeRankB's defaults rather than any earlier team values.
                rankInfo.value = HomeRankB().apply {
                    ranks = rankList as ArrayList<RankListB>
                    // 尝试获取本人排名信息
                    self = selfBean
                }
            }
        }
    }

    // 获取每月积分排行榜
    suspend fun getMonthlyScoreRank() {
        RetrofitHelper.requestAsync { retrofit ->
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val today = sdf.format(System.currentTimeMillis())
            // The first seven characters are the year and month with their dash, so a timestamp
            // "YYYY-MM-DD hh:mm:ss" gives "YYYY-MM".
            val month = today.substring(0, 7)
            // Appending the first day at midnight makes the range run from the start of the
            // current month up to the current time.
            val month1st = "$month-01 00:00:00"
            retrofit.create(ApiService::class.java)
                .getHomeMonthlyScoreRank(month1st, today)
        }.await()?.let {
            val data = it.data
            if (data != null) {
                // Score records go through their own converter, but the result has the same shape
                // as the step and team lists.
                val rankList = data.ranks?.map { bean -> convertScoreBeanToListBean(bean) } ?: arrayListOf()
                val selfBean =
                    if (data.current != null) {
                        convertScoreBeanToListBean(data.current!!)
                    } else {
                        null
                    }

                rankInfo.value = HomeRankB().apply {
                    ranks = rankList as ArrayList<RankListB>
                    // 尝试获取本人排名信息
                    self = selfBean
                }
            }
        }
    }

    // 将不同类型数据统一转换成 RankListB
    private fun convertGroupBeanToListBean(item: HomeGroupRankB.RanksB): RankListB {
        // rank is a number here and is turned into text; cnt fills the score column, and every
        // missing field becomes an empty string.
        return RankListB(
            rank = item.rank?.toString() ?: "",
            avatar = item.url ?: "",
            nickname = item.name ?: "",
            department = item.department ?: "",
            score = item.cnt ?: ""
        )
    }

    private fun convertStepBeanToListBean(item: StepRankListItemB): RankListB {
        // Fields come from nested account, tenantBook and healthStep objects; if any of them is
        // null, the fields read from it become empty strings.
        return RankListB(
            rank = item.rank ?: "",
            avatar = item.account?.avatar ?: "",
            nickname = item.account?.nickName ?: "",
            department = item.tenantBook?.department ?: "",
            score = item.healthStep?.stepCnt ?: ""
        )
    }

    private fun convertScoreBeanToListBean(item: ScoreRankListItemB): RankListB {
        // Score records carry their position in rowNo, which fills the rank column.
        return RankListB(
            rank = item.rowNo ?: "",
            avatar = item.avatar ?: "",
            nickname = item.nickName ?: "",
            department = item.department ?: "",
            score = item.score ?: ""
        )
    }

    // 首页轮播图跳转
    fun bannerDispatchJump(context: Context, item: HomeBannerB) {
        // endpoint is reused as a media key, URL or ID depending on the type chosen below.
        val route = item.extend?.endpoint
        // Any jumpMode other than "page", including a null extend, opens the banner detail screen
        // instead.
        if (item.extend?.jumpMode != "page") {
            // 跳转轮播图详情页
            UIHelper.gotoBannerDetailActivity(context, item)
            return
        }
        // A null type matches none of the string branches and falls through to the empty else, so
        // nothing opens.
        when (item.extend?.type) {
            // 跳转挑战任务
            "", "html", "audio", "image" -> {
                UIHelper.gotoChallengeTaskMediaActivity(
                    context,
                    mediaKey = route ?: "",
                    mediaType = item.extend?.type ?: "",
                    from = "banner"
                )
            }
            // 直接播放视频
            "video" -> {
                UIHelper.gotoVideoFullScreenActivity(
                    context,
                    videoUrl = route ?: ""
                )
            }

            // 跳转健康专栏列表
            "HealthColumn" -> {
                UIHelper.gotoHealthColumnListActivity(context)
            }

            // 白噪音
            "whitenoise" -> {
                // Takes the last path segment and keeps the text before its first dot, so
                // ".../rain.mp3" gives "rain".
                val videoName = item.extend?.wnAudioUrl?.split("/")?.last()?.split(".")?.get(0)
                // The first white-noise entry whose videoUrl contains that name supplies the start
                // index for the player.
                val itemIndex = Constant.WHITE_NOISE_LIST.indexOfFirst {
                    it.videoUrl?.contains(videoName ?: "") == true
                }
                UIHelper.gotoAudioPlayerByWhiteNoiseActivity(
                    context,
                    audioList = Constant.WHITE_NOISE_LIST,
                    index = itemIndex
                )
            }
            // 暖心卡片
            "thankcard" -> {
                UIHelper.gotoThankCardActivity(context, route)
            }
            // 活动话题
            "snstopic" -> {
                UIHelper.gotoPublishPostActivity(
                    context,
                    topicId = route ?: "",
                    topicTitle = item.title ?: ""
                )
            }
            // 情绪评估
            "evaluation" -> {
                val testId = route ?: ""
                UIHelper.gotoHealthEvaluationActivity(context, testId)
            }
            // 云步走
            "walking" -> {
                val walkingId = route ?: ""
                UIHelper.gotoCloudWalkDetailActivity(context, walkingId)
            }
            // 挑战
            "challenge" -> {
                val challengeId = route ?: ""
                UIHelper.gotoChallengeDetailActivity(context, challengeId)
            }
            // 打开对应的呼吸训练
            "minBreathing" -> {
                val breathId = route ?: ""
                UIHelper.gotoBreathTradingActivity(context, breathId)
            }
            // 播放对应的冥想训练
            "dailyMed" -> {
                // Every group is scanned, and a player opens for each meditation whose audioId
                // equals the endpoint; when none match, nothing opens.
                Constant.DAILY_MEDITATION_LIST.forEachIndexed { index, pair ->
                    pair.second.forEachIndexed { i, meditation ->
                        if (meditation.audioId == route) {
                            UIHelper.gotoAudioPlayerActivityByDailyMeditation(
                                context,
                                audioList = Constant.DAILY_MEDITATION_LIST[index].second,
                                index = i
                            )
                        }
                    }
                }
            }
            // 情绪日记
            "journalemotion" -> {
                UIHelper.gotoMoodDiaryActivity(context)
            }
            // 线下活动详情
            "lineActivity" -> {
                UIHelper.gotoOfflineActivityDetailActivity(context, route ?: "")
            }
            // 跳转健康咨询
            "EAP" -> {
                UIHelper.gotoHealthConsultationActivity(context)
            }

            "Ask" -> {
                // This destination ignores the endpoint and opens a fixed web address with a
                // localized title.
                UIHelper.gotoWebViewActivity(
                    context,
                    url = "https://ask.service.example",
                    title = getLocalStr("main_home_view_model_ask_web_title")
                )
            }

            else -> {}
        }
    }
}
