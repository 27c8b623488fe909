/*
 * Shows a team's challenge leaderboard, either by score or by completion rate, depending on the
 * Type passed in the launching intent. The intent supplies the team id, activity id and type;
 * afterViewAttach launches getData, which fetches the group ranking and writes it into two Compose
 * state holders. Layout reads those holders, so it recomposes once the fetch finishes. It renders
 * a scrolling list of members, with a hint row at the top showing the last update hour, and pins
 * the current user's own entry beneath the list.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.ChallengeRankGroupB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.ChallengeRankListItem
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.network.RetrofitHelper
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch

class ChallengeRankGroupActivity : BaseActivity() {
    private var activityId = ""
    private var teamId = ""

    /**
     * Layout reads this on every composition, so it must be assigned from the intent before Layout
     * first runs, or the lateinit access throws.
     */
    lateinit var type: Type

    /**
     * Compose state; writing it from getData makes Layout recompose with the fetched members, and
     * it stays null until then.
     */
    private val groupData = mutableStateOf<ChallengeRankGroupB?>(null)
    /**
     * Holds only the formatted hour, such as "13:00:00"; the empty default shows no time while
     * loading.
     */
    private val recentlyUpdateTime = mutableStateOf("")

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        activityId = intent.getStringExtra("activityId") ?: ""
        teamId = intent.getStringExtra("teamId") ?: ""
        // The launching intent must carry a Type under "type"; a missing or different extra makes
        // this cast throw.
        type = intent.getSerializableExtra("type") as Type
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The fetch runs asynchronously, so the screen first composes with empty lists and fills
        // in when the state changes.
        mainScope.launch {
            getData()
        }
    }

    /**
     * Sends teamId before activityId to getChallengeRankGroup, awaits the deferred result and, on
     * a non-null response, publishes it along with the display time.
     */
    private suspend fun getData() {
        val response = RetrofitHelper.requestAsync({
            it.create(ApiService::class.java).getChallengeRankGroup(
                teamId,
                activityId
            )
        }, activity = this).await()
        // A null response leaves both states untouched, so the list stays empty and the hint shows
        // no time.
        response?.let {
            groupData.value = it.data
            // Start of the previous hour
            val sdf = SimpleDateFormat("HH:00:00")
            // At 14:25 local time, subtracting an hour gives 13:25, and the pattern zeroes minutes
            // and seconds to give "13:00:00"; this uses the device's default time zone.
            recentlyUpdateTime.value = sdf.format(System.currentTimeMillis() - 3600 * 1000)
        }
    }

    @Composable
    override fun Layout() {
        rememberSystemUiController().setSystemBarsColor(
            color = Color.White,
            darkIcons = true
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF7F7F7))
        ) {
            // ENERGY selects the score title; every other type gets the completion title.
            TitleBar(if (type == Type.ENERGY) getLocalStr("challenge_rank_group_activity_title_score") else getLocalStr(
                "challenge_rank_group_activity_title_complete"
            ))
            val data = groupData.value
            // Providing null turns off the overscroll effect for the list inside.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                // weight(1f) gives the list only the height left in the column, so the pinned row
                // below stays visible at the bottom.
                LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp)) {
                    item { RecentlyUpdateTime() }
                    if (type == Type.ENERGY) {
                        // A null group gives an empty list, so only the hint row appears.
                        items(data?.scoreTeamMembers ?: ArrayList()) {
                            ChallengeRankListItem(
                                rank = it.scoreRank,
                                avatar = it.account?.avatar ?: "",
                                name = it.account?.nickName ?: "",
                                desc = it.tenantBook?.department ?: "",
                                value = it.score.toString()
                            )

                        }
                    } else {
                        items(data?.finishTeamMembers ?: ArrayList()) {
                            ChallengeRankListItem(
                                rank = it.finishRateRank,
                                avatar = it.account?.avatar ?: "",
                                name = it.account?.nickName ?: "",
                                desc = it.tenantBook?.department ?: "",
                                value = "${it.finishRate}%"
                            )
                        }
                    }

                }
                // Picks the user's own entry matching the type; when it is null, no pinned row is
                // drawn.
                val self = if (type == Type.ENERGY) data?.currentScore else data?.currentFinish
                self?.apply {
                    // The rounded top corners and primary color set the own-entry row apart, and
                    // isWhiteMode tells the item to draw in its light variant on that background.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                color = ColorPrimary,
                                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                            )
                            .padding(horizontal = 16.dp)
                    ) {
                        if (type == Type.ENERGY) {
                            ChallengeRankListItem(
                                rank = scoreRank,
                                avatar = account?.avatar ?: "",
                                name = account?.nickName ?: "",
                                desc = tenantBook?.department ?: "",
                                value = score ?: "",
                                isWhiteMode = true
                            )
                        } else {
                            ChallengeRankListItem(
                                rank = finishRateRank,
                                avatar = account?.avatar ?: "",
                                name = account?.nickName ?: "",
                                desc = tenantBook?.department ?: "",
                                value = "${finishRate}%",
                                isWhiteMode = true
                            )
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun RecentlyUpdateTime() {
        // Reading the state here makes this row recompose when getData sets the time.
        val time = recentlyUpdateTime.value
        Text(
            text = "*${getLocalStr("challenge_rank_group_activity_hint_1")} ${getLocalStr("challenge_rank_group_activity_hint_2")}${time}",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            color = TextLightGray,
            fontSize = 10.sp,
            textAlign = TextAlign.Center
        )
    }

    /**
     * Decides the title, which member list and own entry are read, and whether the rank and value
     * come from score or completion-rate fields.
     */
    enum class Type {
        ENERGY,
        COMPLETE
    }
}
