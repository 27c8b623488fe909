/*
 * Shows one challenge team's details and lets the user join, leave or manage it. The team and
 * activity ids are read from the launching intent. Every resume refetches the team into the
 * `groupData` state, and the Compose layout redraws from that state. `Content` draws the header,
 * slogan and member grid. `BottomBtn` picks its buttons from the joined, leader, join-mode and
 * capacity flags. Join and exit go through `groupAction`, which refetches on success, so the
 * screen always reflects the server's latest answer.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.ChallengeSignInGroupDetailB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.ConfirmDialog
import cn.bririvel.ui.weight.DefaultEmptyLayout
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.TitleBar
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.VerticalGridView
import kotlinx.coroutines.launch

class ChallengeGroupDetailActivity: BaseActivity() {

    /**
     * Filled in `beforeViewAttach` and sent with both the detail request and the join/exit
     * requests; it stays empty when the intent carries no such extra.
     */
    internal var activityId: String = ""

    internal var teamId: String = ""

    /**
     * Single source of truth for the screen. It stays null until the first successful fetch, and a
     * failed or null fetch leaves the previous value in place.
     */
    private val groupData = mutableStateOf<ChallengeSignInGroupDetailB?>(null)

    /**
     * Visibility of the floating edit/exit pair drawn by `MoreBtn`. The leader's "more" button in
     * `BottomBtn` toggles it.
     */
    val showMoreBtn = mutableStateOf(false)

    /**
     * Reads both ids before the layout is attached, so the first `onResume` fetch already has
     * them.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        activityId = intent.getStringExtra("activityId") ?: ""
        teamId = intent.getStringExtra("teamId") ?: ""
    }

    /**
     * Fetching here rather than once at creation refreshes the team every time the screen comes
     * back to the foreground, for example after leaving a dialog or another screen.
     */
    override fun onResume() {
        super.onResume()
        mainScope.launch {
            getGroupData()
        }
    }

    /**
     * Requests the team detail and stores the response's `data` in `groupData`, which triggers
     * recomposition. The activity is passed to `requestAsync` only while no data has been loaded.
     * Later refreshes, from a resume or after `groupAction`, pass null instead.
     */
    private suspend fun getGroupData() {
        RetrofitHelper.requestAsync(
            {
                it.create(ApiService::class.java).getChallengeGroupDetail(teamId, activityId)
            },
            activity = if (groupData.value == null) this else null
        ).await()?.apply {
            groupData.value = data
        }
    }

    /**
     * Sends a join (`isJoin` true) or exit request for this team. The body holds both ids plus
     * `isDeleted`, which is the inverse of `isJoin`, so a join sends false and an exit sends true.
     * On a non-null response it shows a toast chosen by `isJoin` and then refetches the detail, so
     * the bottom buttons switch to the new membership state.
     */
    suspend fun groupAction(isJoin: Boolean) {
        RetrofitHelper.requestAsync({
            mutableMapOf(
                "activityId" to activityId,
                "teamId" to teamId,
                "isDeleted" to !isJoin
            ).toRequestBody().let { map ->
                if (isJoin)
                    it.create(ApiService::class.java).joinChallengeTeam(teamId, map)
                else
                    it.create(ApiService::class.java).exitChallengeTeam(teamId, map)
            }
        }, activity = this).await()?.let {

            toast(if (isJoin) "challenge_group_detail_activity_join_success".getLocalStr() else "challenge_group_detail_activity_join_fail".getLocalStr()
            )
            getGroupData()
        }
    }

    /**
     * Also sets white system bars with dark icons on each composition.
     */
    @Composable
    override fun Layout() {
        rememberSystemUiController().setSystemBarsColor(
            color = Color.White,
            darkIcons = true
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            TitleBar("challenge_group_detail_activity_title".getLocalStr())

            // The weight gives this box all height left over after the title bar and the bottom
            // buttons, so the buttons stay pinned while only the content scrolls.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // Providing null removes the overscroll effect for the scrolling column inside.
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                    ) {
                        Content()
                    }
                }

                // Drawn after the scrolling column inside the same Box, so the floating buttons
                // overlay the content at its bottom-start corner instead of scrolling with it.
                MoreBtn()
            }


            // The bottom bar needs the loaded flags, so it is absent until the first fetch
            // succeeds.
            if (groupData.value != null) {
                BottomBtn()
            }
        }
    }

    /**
     * Draws the header, slogan, divider and member section from `groupData`. Every field is read
     * null-safely, so the layout also renders, mostly blank, before data arrives.
     */
    @Composable
    private fun Content() {
        val team = groupData.value?.team

        // The 210dp cover keeps 32dp of bottom padding. The 44dp white strip aligned to the box
        // bottom therefore overlaps the cover by 12dp (44 − 32), with rounded top corners. The
        // 64dp icon, also bottom-aligned, rises 20dp (64 − 44) above the strip.
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The team's own cover is only shown in "team" join mode
            AsyncImage(
                model = if (team == null) null else if (
                    team.decoration?.cover == null || team.joinMode != "team"
                ) "https://cdn.example/challenge/%E7%BB%84%20457.png"
                else
                    team.decoration!!.cover,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.dp)
                    .height(210.dp),
                contentScale = ContentScale.Crop
            )

            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(
                        Color.White,
                        RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                    )
            ) {
                // The 92dp start padding clears the icon, which sits at 16dp and is 64dp wide and
                // so ends at 80dp, leaving a 12dp gap before the name.
                Text(
                    text = team?.name ?: "",
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 92.dp),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Falls back to a fixed image URL when the team has no icon or an empty one. A null
            // team also takes the fallback.
            AsyncImage(
                model = if (team?.decoration?.icon.isNullOrEmpty()) "https://assets.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E9%98%9F%E4%BC%8D%E9%BB%98%E8%AE%A4%E5%A4%B4%E5%83%8F.png"
                else team?.decoration?.icon,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 16.dp)
                    .size(64.dp)
                    .border(
                        1.dp,
                        Color.White,
                        CircleShape
                    )
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }

        Text(
            text = team?.slogan?: "",
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
            color = TextLightGray,
            fontSize = 14.sp
        )

        DivideLine(Color(0xFFF7F7F7), modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp))

        // An empty or missing member list shows the placeholder in a fixed 300dp box instead of
        // the count line and grid.
        if (groupData.value?.teamMembers.isNullOrEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp)
            ) {
                DefaultEmptyLayout(
                    R.drawable.ic_challenge_sign_in_member_empty,
                    "challenge_group_detail_activity_empty".getLocalStr()
                )
            }
        } else {
            // The count line fills its two placeholders with the team's joined count and the team
            // limit's member count. Kotlin's `toString()` on a null value yields the text "null".
            Text(
                text = "challenge_group_detail_activity_member".getLocalStr(
                    team?.joinedCnt.toString(),
                    groupData.value?.teamLimit?.team?.tmemberCnt.toString()
                ),
                modifier = Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp),
                color = TextLightGray,
                fontSize = 14.sp
            )

            // Five members per row. `totalIndex` is the member count, and the item lambda receives
            // each index in turn.
            VerticalGridView(
                columnCount = 5,
                totalIndex = groupData.value?.teamMembers?.size ?: 0,
                horizontalSpace = 20.dp,
                verticalSpace = 10.dp,
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp)
            ) {
                // The `!!` calls rely on this branch running only when the member list is non-null
                // and non-empty, which the check above guarantees.
                val user = groupData.value!!.teamMembers!![it]
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier.size(44.dp),
                    ) {
                        AvatarView(
                            user.account?.avatar,
                            Modifier
                                .size(44.dp)
                                .clip(CircleShape),
                        )

                        // The leader badge is drawn inside the 44dp avatar box, aligned to its
                        // bottom edge, so it overlaps the lower part of the avatar.
                        if (user.isTeamLeader) {
                            Text(
                                text = "challenge_group_detail_activity_leader".getLocalStr(),
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .width(36.dp)
                                    .background(
                                        Color(0xFFFFE775),
                                        RoundedCornerShape(4.dp)
                                    )
                                    .padding(vertical = 2.dp),
                                color = Color(0xFF715D01),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }

                    // The current user's name is tinted with the primary color, and every other
                    // member uses the normal text color.
                    Text(
                        text = user.account?.nickName ?: "",
                        modifier = Modifier.padding(top = 8.dp),
                        color = if (user.isMe) ColorPrimary else TextBlack,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    Text(
                        text = user.tenantBook?.department ?: "",
                        modifier = Modifier.padding(top = 4.dp),
                        color = TextLightGray,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }

    /**
     * Shows the edit and exit buttons stacked in a column, sliding vertically in and out as
     * `showMoreBtn` changes. The offset lambdas return pixels, and `16.dp.value` is the bare
     * number 16, so the slide distance is 16 pixels.
     */
    @Composable
    private fun BoxScope.MoreBtn() {
        AnimatedVisibility(
            visible = showMoreBtn.value,
            modifier = Modifier.align(Alignment.BottomStart),
            enter = slideInVertically(
                initialOffsetY = { 16.dp.value.toInt() }
            ),
            exit = slideOutVertically(
                targetOffsetY = { 16.dp.value.toInt() }
            )
        ) {
            Column(
                modifier = Modifier.padding(start = 16.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                BaseBtn(
                    text = "challenge_group_detail_activity_edit".getLocalStr(),
                    iconRes = R.drawable.ic_group_detail_edit_white,
                    textColor = Color.White,
                    height = 34.dp,
                    modifier = Modifier
                        .width(90.dp)
                        .background(ColorPrimary, RoundedCornerShape(50))
                ) {
                    // The handler object is built from this activity and invoked immediately on
                    // each click.
                    MoreBtnCreateGroupAction(this@ChallengeGroupDetailActivity)()
                }

                BaseBtn(
                    text = "challenge_group_detail_activity_exit".getLocalStr(),
                    iconRes = R.drawable.ic_group_detail_exit_white,
                    textColor = Color.White,
                    height = 34.dp,
                    modifier = Modifier
                        .width(90.dp)
                        .background(ColorPrimary, RoundedCornerShape(50))
                ) {
                    MoreBtnConfirmDialogAction(this@ChallengeGroupDetailActivity)()
                }
            }
        }
    }

    /**
     * Chooses the bottom buttons from the loaded data. If the team is joined, a leader gets "more"
     * (toggling the floating menu) and invite. A non-leader in "invite" mode gets only a
     * full-width exit, and any other non-leader gets exit plus invite. If the team is not joined,
     * a full team shows a grey full-width button, and otherwise there is an invite button for
     * "invite" mode plus a join button when `data.joined` is false.
     */
    @Composable
    private fun BottomBtn() {
        groupData.value?.let { data ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                val team = data.team
                // `== true` treats a null team as not joined.
                if (team?.joined == true) {
                    if (data.isTeamLeader) {
                        BaseBtn(
                            text = "challenge_group_detail_activity_more".getLocalStr(),
                            iconRes = R.drawable.ic_group_detail_more,
                            textColor = ColorPrimary,
                            modifier = Modifier
                                .width(90.dp)
                                .border(1.dp, ColorPrimary, RoundedCornerShape(50))
                        ) {
                            // Each tap flips the state, so a second tap hides the menu again.
                            showMoreBtn.value = showMoreBtn.value.not()
                        }

                        BaseBtn(
                            text = "challenge_group_detail_activity_invite".getLocalStr(),
                            textColor = Color.White,
                            modifier = Modifier
                                .weight(1.0f)
                                .background(ColorPrimary, RoundedCornerShape(50))
                        ) {
                            invite()
                        }
                    } else {
                        if (team.joinMode == "invite") {
                            BaseBtn(
                                text = "challenge_group_detail_activity_exit_group".getLocalStr(),
                                textColor = ColorPrimary,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .border(1.dp, ColorPrimary, RoundedCornerShape(50))
                            ) {
                                // Leaving always goes through a confirmation dialog first, and the
                                // exit request is launched only from `onConfirm`.
                                ConfirmDialog(
                                    "challenge_sign_in_group_activty_hint".getLocalStr(),
                                    "challenge_sign_in_group_activty_hint_title".getLocalStr(),
                                    onConfirm = {
                                        mainScope.launch {
                                            groupAction(false)
                                        }
                                    }
                                ).show(this@ChallengeGroupDetailActivity)
                            }
                        } else {
                            BaseBtn(
                                text = "challenge_group_detail_activity_exit_1".getLocalStr(),
                                iconRes = R.drawable.ic_group_detail_exit,
                                textColor = ColorPrimary,
                                modifier = Modifier
                                    .width(90.dp)
                                    .border(
                                        1.dp,
                                        ColorPrimary,
                                        RoundedCornerShape(50)
                                    )
                            ) {
                                ConfirmDialog(
                                    "challenge_sign_in_group_activty_hint".getLocalStr(),
                                    "challenge_sign_in_group_activty_hint_title".getLocalStr(),
                                    onConfirm = {
                                        mainScope.launch {
                                            groupAction(false)
                                        }
                                    }
                                ).show(this@ChallengeGroupDetailActivity)
                            }

                            BaseBtn(
                                text = "challenge_group_detail_activity_invite_1".getLocalStr(),
                                textColor = Color.White,
                                modifier = Modifier
                                    .weight(1.0f)
                                    .background(ColorPrimary, RoundedCornerShape(50))
                            ) {
                                invite()
                            }
                        }
                    }
                } else {
                    // Compares the joined count with the limit's member count. Both are nullable,
                    // and if both are null they compare equal, so the team is treated as full.
                    if (team?.joinedCnt == data.teamLimit?.team?.tmemberCnt) {
                        // No `onClick` is given here, so `BaseBtn` installs a click that does
                        // nothing.
                        BaseBtn(
                            text = "challenge_group_detail_activity_fill".getLocalStr(),
                            textColor = Color.White,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color(0xFFC5C5C5), RoundedCornerShape(50))
                        )
                    } else {
                        if (team?.joinMode == "invite") {
                            BaseBtn(
                                text = "challenge_group_detail_activity_invite_2".getLocalStr(),
                                iconRes = R.drawable.ic_group_detail_share,
                                textColor = ColorPrimary,
                                modifier = Modifier
                                    .width(90.dp)
                                    .border(1.dp, ColorPrimary, RoundedCornerShape(50))
                            ) {
                                invite()
                            }
                        }

                        // This checks the top-level `data.joined`, which is a separate flag from
                        // `team.joined` tested above. The join button appears only when both are
                        // false.
                        if (!data.joined) {
                            BaseBtn(
                                text = "challenge_group_detail_activity_join".getLocalStr(),
                                textColor = Color.White,
                                modifier = Modifier
                                    .weight(1.0f)
                                    .background(ColorPrimary, RoundedCornerShape(50))
                            ) {
                                // `groupAction` suspends, so it is launched on the activity's
                                // `mainScope`. The click handler itself returns right away.
                                mainScope.launch {
                                    groupAction(true)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a pill-style row with an optional 16dp icon before centered 14sp text. The caller's
     * modifier supplies the width and the background or border, and `height` defaults to 48dp.
     */
    @Composable
    private fun BaseBtn(
        text: String,
        iconRes: Int? = null,
        textColor: Color,
        height: Dp = 48.dp,
        modifier: Modifier,
        onClick: (() -> Unit)? = null
    ) {
        Row(
            modifier = modifier
                .height(height)
                .setClick(
                    remember(onClick) { { onClick?.invoke() } }
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (iconRes != null) {
                BasicImage(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 7.dp)
                        .size(16.dp)
                )
            }

            Text(
                text = text,
                color = textColor,
                fontSize = 14.sp
            )
        }
    }

    private fun invite() {

    }
}
