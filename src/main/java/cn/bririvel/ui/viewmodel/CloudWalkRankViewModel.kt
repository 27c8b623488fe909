/*
 * Loads one leaderboard tab of a cloud-walk activity and exposes it to Compose as observable
 * state. getRankPagerInfo picks an ApiService endpoint from the activity's join mode and the tab
 * key in pair.second. getGroupRank or getPersonRank then awaits the request through RetrofitHelper
 * and converts the rows into CloudWalkRankPagerItemB. It stores a new CloudWalkRankPagerB in
 * rankData and only then sets contentState to CONTENT. The "accumulative" tab runs two requests in
 * sequence: it fetches the total step count first and passes it as extraData into the ranking
 * request.
 */
package cn.bririvel.ui.viewmodel

import android.content.Context
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import cn.bririvel.bean.CloudWalkDetailB
import cn.bririvel.bean.CloudWalkGroupMemberB
import cn.bririvel.bean.CloudWalkGroupRankB
import cn.bririvel.bean.CloudWalkPersonRankB
import cn.bririvel.network.ApiService
import cn.bririvel.util.UIHelper
import com.google.gson.JsonParser
import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import java.text.SimpleDateFormat
import retrofit2.Retrofit

/**
 * Both state holders are replaced as whole values, so a Compose reader recomposes once per
 * completed load.
 */
class CloudWalkRankViewModel : ViewModel() {
    /**
     * Stays null until the first non-null response and is overwritten by each later one.
     */
    val rankData = mutableStateOf<CloudWalkRankPagerB?>(null)
    /**
     * Set to CONTENT only after rankData is written, so a null response or an unmatched tab leaves
     * it at its previous value, starting from LOADING.
     */
    val contentState = mutableStateOf(ContentState.LOADING)

    // Falls back to the "icon" field of the decoration JSON when no avatar is set
    private fun getAvatar(item: CloudWalkGroupRankB.Rank): String {
        // When avatar is null, decoration must parse as a JSON object whose "icon" is a string, or
        // an empty avatar is returned.
        return item.avatar
            ?: runCatching { JsonParser().parse(item.decoration).asJsonObject.get("icon").asString }
                .getOrNull()
            ?: ""
    }

    /**
     * The slogan fills the desc slot, and a missing name or slogan becomes an empty string. A
     * missing count is shown as "--".
     */
    private fun convertGroupItem(
        item: CloudWalkGroupRankB.Rank,
        onClick: () -> Unit
    ): CloudWalkRankPagerItemB {
        return CloudWalkRankPagerItemB(
            item.rank, getAvatar(item), item.name ?: "", item.slogan ?: "",
            item.cnt ?: "--", onClick
        )
    }

    /**
     * The department fills the desc slot, and no click handler is passed, so person rows have a
     * null onClick.
     */
    private fun convertPersonItem(item: CloudWalkGroupMemberB): CloudWalkRankPagerItemB {
        return CloudWalkRankPagerItemB(
            item.rank,
            item.avatar ?: "",
            item.nickName ?: "",
            item.department ?: "",
            item.cnt ?: "--"
        )
    }

    /**
     * pair.second is forwarded to the group screen as the tab key. extraData is mutated in place,
     * so a caller's map comes back holding totalScore as well as its own keys.
     */
    private suspend fun getGroupRank(
        context: Context,
        call: suspend (Retrofit) -> BaseResult<CloudWalkGroupRankB>?,
        pair: Pair<String, String>,
        extraData: HashMap<String, String> = hashMapOf()
    ) {
        // A null result skips the whole update below.
        val result = RetrofitHelper.requestAsync({ call(it) }).await()
        result?.let {
            // totalScore is added only when the server sends it, so readers must allow the key to
            // be missing.
            it.data?.totalScore?.let { totalScore ->
                extraData["totalScore"] = totalScore
            }
            // ranks may be null and then yields an empty list. current is the caller's own team
            // row, and myRank is null when it is absent.
            rankData.value = CloudWalkRankPagerB(
                it.data?.ranks.orEmpty().map { rank ->
                    convertGroupItem(rank) {
                        // Each handler captures its own row's ids, and missing ids are passed as
                        // empty strings.
                        UIHelper.gotoCloudWalkGroupActivity(
                            context,
                            rank.activityId ?: "",
                            rank.teamId ?: "",
                            pair.second
                        )
                    }
                }.toCollection(
                    arrayListOf()
                ),
                it.data?.current?.let { current ->
                    convertGroupItem(current) {
                        UIHelper.gotoCloudWalkGroupActivity(
                            context,
                            current.activityId ?: "",
                            current.teamId ?: "",
                            pair.second
                        )
                    }
                },
                extraData
            )
            contentState.value = ContentState.CONTENT
        }
    }

    private suspend fun getPersonRank(
        call: suspend (Retrofit) -> BaseResult<CloudWalkPersonRankB>?,
        extraData: HashMap<String, String> = hashMapOf()
    ) {
        // Same flow as getGroupRank, except that the rows carry no click handlers.
        val result = RetrofitHelper.requestAsync({ call(it) }).await()
        result?.let {
            it.data?.totalScore?.let { totalScore ->
                extraData["totalScore"] = totalScore
            }
            rankData.value = CloudWalkRankPagerB(
                it.data?.ranks.orEmpty().map { rank -> convertPersonItem(rank) }
                    .toCollection(arrayListOf()),
                it.data?.current?.let { current -> convertPersonItem(current) },
                extraData
            )
            contentState.value = ContentState.CONTENT
        }
    }

    /**
     * Only pair.second selects the tab. A key with no matching branch sends no request.
     */
    suspend fun getRankPagerInfo(
        context: Context,
        pair: Pair<String, String>,
        activityDetail: CloudWalkDetailB?
    ) {
        Log.e("wuuuuu", "joinMode==${activityDetail?.joinMode} ---- pair.second==${pair.second}")
        // A null activityDetail, or any join mode other than "team", takes the person branch.
        if (activityDetail?.joinMode == "team") {
            when (pair.second) {
                "today" -> {
                    // The date is formatted when the request is built, as eight digits (year,
                    // month, day) in the device's default time zone.
                    getGroupRank(context, {
                        it.create(ApiService::class.java).getCloudWalkGroupTodayRank(
                            activityDetail?.activityId ?: "",
                            SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()),
                            activityDetail?.rankCnt ?: "0"
                        )
                    }, pair)
                }
                "vitality" -> {
                    getGroupRank(context, {
                        it.create(ApiService::class.java).getCloudWalkGroupScoreRank(
                            activityDetail?.activityId ?: "",
                            activityDetail?.rankCnt ?: "0"
                        )
                    }, pair)
                }
                "accumulative" -> {
                    // The total step request must finish first. If it returns null, the ranking
                    // request is never made.
                    val result = RetrofitHelper.requestAsync({
                        it.create(ApiService::class.java).getCloudWalkGroupTotalStep(
                            activityDetail?.activityId ?: "",
                            activityDetail?.rankCnt ?: "0"
                        )
                    }).await()
                    result?.let {
                        // A null step value is stored as an empty string, so the totalStep key is
                        // still present. getGroupRank then adds totalScore to this same map.
                        val extraMap = hashMapOf("totalStep" to (result.data ?: ""))
                        getGroupRank(context, {
                            it.create(ApiService::class.java).getCloudWalkGroupAccumulativeRank(
                                activityDetail?.activityId ?: "",
                                activityDetail?.rankCnt ?: "0"
                            )
                        }, pair, extraMap)
                    }
                }
                "unlock" -> {
                    getGroupRank(context, {
                        it.create(ApiService::class.java).getCloudWalkGroupUnlockRank(
                            activityDetail?.activityId ?: "",
                            activityDetail?.rankCnt ?: "0"
                        )
                    }, pair)
                }
                "personalAcc" -> {
                    // This key exists only in team mode; it shows individual members of a team
                    // activity without click handlers.
                    getPersonRank({
                        it.create(ApiService::class.java).getCloudWalkPersonAccumulativeRank(
                            activityDetail?.activityId ?: "",
                            activityDetail?.rankCnt ?: "0"
                        )
                    })
                }
            }
        } else {
            when (pair.second) {
                "today" -> {
                    getPersonRank({
                        it.create(ApiService::class.java).getCloudWalkPersonTodayRank(
                            activityDetail?.activityId ?: "",
                            SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()),
                            activityDetail?.rankCnt ?: "0"
                        )
                    })
                }
                "vitality" -> {
                    getPersonRank({
                        it.create(ApiService::class.java).getCloudWalkPersonScoreRank(
                            activityDetail?.activityId ?: "",
                            activityDetail?.rankCnt ?: "0"
                        )
                    })
                }
                "accumulative" -> {
                    // Uses the same total-step endpoint as the team branch, followed by the person
                    // accumulative ranking.
                    val result = RetrofitHelper.requestAsync({
                        it.create(ApiService::class.java).getCloudWalkGroupTotalStep(
                            activityDetail?.activityId ?: "",
                            activityDetail?.rankCnt ?: "0"
                        )
                    }).await()
                    result?.let {
                        // As in the team branch, the map ends up with totalStep and, if sent,
                        // totalScore.
                        val extraMap = hashMapOf("totalStep" to (result.data ?: ""))
                        getPersonRank({
                            it.create(ApiService::class.java).getCloudWalkPersonAccumulativeRank(
                                activityDetail?.activityId ?: "",
                                activityDetail?.rankCnt ?: "0"
                            )
                        }, extraMap)
                    }
                }
                "unlock" -> {
                    getPersonRank({
                        it.create(ApiService::class.java).getCloudWalkPersonUnlockRank(
                            activityDetail?.activityId ?: "",
                            activityDetail?.rankCnt ?: "0"
                        )
                    })
                }
            }
        }
    }

    /**
     * One display row. rank is nullable and is passed through unchanged, while the text fields are
     * never null.
     */
    class CloudWalkRankPagerItemB(
        val rank: Int?,
        val avatar: String,
        val name: String,
        val desc: String,
        val value: String,
        val onClick: (() -> Unit)? = null
    )

    /**
     * A complete tab. extraData holds only the keys "totalStep" and "totalScore" as filled in
     * above, and it is empty when neither is present.
     */
    class CloudWalkRankPagerB(
        val list: ArrayList<CloudWalkRankPagerItemB> = arrayListOf(),
        val myRank: CloudWalkRankPagerItemB? = null,
        val extraData: Map<String, String> = mapOf()
    )
}
