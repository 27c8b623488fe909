/*
 * Shows one team's member ranking for a cloud-walk activity, picking both the request and the
 * screen title from the "type" intent extra. The activity reads its identifiers from the intent,
 * then launches a single suspend load. That load fills three observable states: the member list,
 * the current user's own entry, and whether that entry appears in the list. Layout draws a title
 * bar and hands the rest of the column to CloudWalkGroupLayoutColumn, passing the activity itself.
 * ListItem is the row composable for one ranked member.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.CloudWalkGroupB
import cn.bririvel.bean.CloudWalkGroupMemberB
import cn.bririvel.bean.CloudWalkPersonRankB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.bean.BaseResult
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.ContentState
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch

class CloudWalkGroupActivity : BaseActivity() {

    /**
     * Both ids default to an empty string when the intent lacks them, and every request in
     * getGroupData sends them unchanged.
     */
    private var activityId = ""
    private var teamId = ""

    /**
     * Selects the request in getGroupData and the title in getPageTitle. "map" has its own request
     * but no title case, so it gets the fallback title; an empty or unknown type gets that title
     * too and makes no request.
     */
    var type = ""

    /**
     * Starts as LOADING and is set to CONTENT at the end of getGroupData on every path, including
     * when no request is made or the awaited result is null.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)

    /**
     * Null until a branch's result arrives. After that it is never null, because a missing list is
     * replaced by an empty one. It stays null for an unknown type.
     */
    val memberList = mutableStateOf<ArrayList<CloudWalkGroupMemberB>?>(null)
    val selfData = mutableStateOf<CloudWalkGroupMemberB?>(null)
    /**
     * Recomputed after each load from memberList and selfData.
     */
    var mimeInGroup = mutableStateOf(false)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        activityId = intent.getStringExtra("activityId") ?: ""
        teamId = intent.getStringExtra("teamId") ?: ""
        type = intent.getStringExtra("type") ?: ""
    }

    /**
     * Runs the load as a coroutine in mainScope. getGroupData reads the three fields set in
     * beforeViewAttach, so they must be filled before this runs.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            getGroupData()
        }
    }

    /**
     * Maps type to a localized title key. Any value not listed, including "map" and an empty
     * string, falls to the _mine key.
     */
    private fun getPageTitle(): String {
        return when (type) {
            "unlock" -> {
                getLocalStr("cloud_walk_group_activity_title_unlock")
            }

            "accumulative" -> {
                getLocalStr("cloud_walk_group_activity_title_total")
            }

            "today" -> {
                getLocalStr("cloud_walk_group_activity_title_today")
            }

            "vitality" -> {
                getLocalStr("cloud_walk_group_activity_title_score")
            }

            else -> {
                getLocalStr("cloud_walk_group_activity_title_mine")
            }
        }
    }

    /**
     * Each branch builds its request inside requestAsync and awaits it. On a non-null result it
     * sets memberList, then selfData, then mimeInGroup, in that order because the membership check
     * needs both of the others. The rank branches read ranks and current, while "map" reads
     * voRanks and voCurrent from a different response type.
     */
    private suspend fun getGroupData() {
        when (type) {
            "unlock" -> {
                RetrofitHelper.requestAsync<BaseResult<CloudWalkPersonRankB>> {
                    create(ApiService::class.java).getCloudWalkPersonUnlockRank(
                        activityId,
                        teamId = teamId
                    )
                }.await()?.let {
                    // The elvis fallback guarantees a non-null list, which is why the !! on the
                    // membership line cannot throw.
                    memberList.value = it.data?.ranks ?: arrayListOf()
                    selfData.value = it.data?.current
                    // Matching uses the member type's equals (same accountId), so the current user
                    // counts as in the list only if their entry is present. A null current never
                    // matches unless the list itself holds a null.
                    mimeInGroup.value = (memberList.value!!.contains(selfData.value))
                }
            }

            "accumulative" -> {
                RetrofitHelper.requestAsync<BaseResult<CloudWalkPersonRankB>> {
                    create(ApiService::class.java).getCloudWalTeamAccumulativeRank(
                        activityId,
                        teamId = teamId
                    )
                }.await()?.let {
                    memberList.value = it.data?.ranks ?: arrayListOf()
                    selfData.value = it.data?.current
                    mimeInGroup.value = (memberList.value!!.contains(selfData.value))
                }
            }

            "map" -> {
                RetrofitHelper.requestAsync<BaseResult<CloudWalkGroupB>> {
                    // A new formatter is built on each call and formats the device clock in the
                    // default time zone as an eight-digit year-month-day string.
                    val today = SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis())
                    create(ApiService::class.java).getCloudWalkGroupMembers(
                        activityId,
                        teamId,
                        today,
                        0
                    )
                }.await()?.let {
                    memberList.value = it.data?.voRanks ?: arrayListOf()
                    selfData.value = it.data?.voCurrent
                    mimeInGroup.value = (memberList.value!!.contains(selfData.value))
                }
            }

            "today" -> {
                // Like "map", this request passes today's date in yyyyMMdd form, taken from the
                // device clock in the default time zone.
                RetrofitHelper.requestAsync<BaseResult<CloudWalkPersonRankB>> {
                    create(ApiService::class.java).getCloudWalkPersonTodayRank(
                        activityId,
                        SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()),
                        teamId = teamId
                    )
                }.await()?.let {
                    memberList.value = it.data?.ranks ?: arrayListOf()
                    selfData.value = it.data?.current
                    mimeInGroup.value = (memberList.value!!.contains(selfData.value))
                }
            }

            "vitality" -> {
                RetrofitHelper.requestAsync<BaseResult<CloudWalkPersonRankB>> {
                    create(ApiService::class.java).getCloudWalkPersonScoreRank(
                        activityId,
                        teamId = teamId
                    )
                }.await()?.let {
                    memberList.value = it.data?.ranks ?: arrayListOf()
                    selfData.value = it.data?.current
                    mimeInGroup.value = (memberList.value!!.contains(selfData.value))
                }
            }

            else -> {}
        }

        // Reached whether or not a branch ran or its result was null. A skipped load therefore
        // still switches to content, with the states as they were before.
        contentState.value = ContentState.CONTENT
    }

    /**
     * The opt-in is needed for LocalOverscrollConfiguration, which is an experimental foundation
     * API.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {

        // Sets white system bars with dark icons. The call sits in the composable body, so it is
        // repeated on each recomposition of Layout.
        rememberSystemUiController().setSystemBarsColor(Color.White, true)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color(0xFFF7F7F7)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TitleBar(title = getPageTitle())

            // Providing null turns off the overscroll effect for scrollable content inside this
            // block.
            CompositionLocalProvider(
                LocalOverscrollConfiguration provides (null)
            ) {
                // Receives the Column's scope and the activity, and whatever it returns is invoked
                // at once inside this provider.
                CloudWalkGroupLayoutColumn(this, this@CloudWalkGroupActivity)()
            }
        }
    }

    /**
     * Draws one member row: rank marker, avatar with optional leader badge, name with optional
     * description, and the value at the end. isWhiteMode turns all text white, bolds the rank, and
     * drops the divider under the row.
     */
    @Composable
    fun ListItem(
        rank: Int?,
        avatar: String,
        name: String,
        desc: String,
        value: String,
        isLeader: Boolean,
        isWhiteMode: Boolean = false,
        textRank: Boolean = false
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart
            ) {

                // Ranks 1 to 3 get a medal image unless textRank forces plain text. A null rank
                // shows a dash, and ranks above 3 show the number. A rank of 0 or below is not
                // above 3, so it reaches the image branch; for example, rank 0 lands in the else
                // case and gets the third image.
                if (textRank || rank == null || rank > 3) {
                    Text(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .then(Modifier.widthIn(min = 20.dp)),
                        text = if (rank == null)
                            "-"
                        else
                            "$rank",
                        fontSize = 16.sp,
                        fontWeight = if (isWhiteMode) FontWeight.Bold else FontWeight.W400,
                        color = if (isWhiteMode) Color.White else TextGray,
                        textAlign = TextAlign.Center
                    )

                } else {
                    BasicImage(
                        painter = when (rank) {
                            1 -> {
                                painterResource(id = R.drawable.ic_challenge_rank_1)
                            }

                            2 -> {
                                painterResource(id = R.drawable.ic_challenge_rank_2)
                            }

                            else -> {
                                painterResource(id = R.drawable.ic_challenge_rank_3)
                            }
                        },
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .size(20.dp, 31.dp)
                    )
                }
            }
            // Placed 36dp after the rank marker's box, whose width varies with the text or the
            // 20dp medal.
            Box(
                modifier = Modifier
                    .padding(start = 36.dp)
                    .size(40.dp),
                contentAlignment = Alignment.TopStart
            ) {
                AvatarView(
                    avatar,
                    Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                )
                // The fixed text badge is drawn over the bottom edge of the avatar, because both
                // share this 40dp box.
                if (isLeader) {
                    Text(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .background(
                                Color(0xFFFFE775),
                                shape = RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 4.dp, vertical = 2.dp),
                        text = "队长",
                        fontSize = 10.sp,
                        color = TextBlack,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // weight(1f) takes the leftover width. This pushes the value text to the row's end and
            // keeps long names on one ellipsized line.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = name,
                    fontSize = 14.sp,
                    color = if (isWhiteMode) Color.White else TextBlack,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // An empty desc leaves the name as the only line.
                if (desc.isNotEmpty()) {
                    Text(
                        modifier = Modifier
                            .padding(top = 4.dp),
                        text = desc,
                        fontSize = 12.sp,
                        color = if (isWhiteMode) Color.White else TextGray,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            // The value has no width limit or ellipsis, so a long value narrows the name column
            // instead.
            Text(
                modifier = Modifier.padding(start = 22.dp),
                text = value,
                color = if (isWhiteMode) Color.White else TextBlack,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // The divider uses the same color as the screen background.
        if (!isWhiteMode)
            DivideLine(Color(0xFFF7F7F7))
    }

}
