/*
 * Shows the members who joined one challenge sign-in activity and lets the current user join or
 * leave it. The activity id comes from the launching intent before the view is attached, and the
 * first member fetch starts after it is attached. That fetch writes three Compose states: the
 * member list, the content state and the join flag. Layout and its child composables read those
 * states and recompose when they change. A successful join or exit fetches the list again, so the
 * grid and the bottom button always come from the server's latest answer.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.ChallengeSignInMemberListB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.ConfirmDialog
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import com.jh352160.basic.view.VerticalGridView
import kotlinx.coroutines.launch

/**
 * 挑战赛签到活动个人信息赛事
 */
class ChallengeSignInPersonalActivity : BaseActivity() {

    /**
     * Starts as LOADING and changes only when a fetch returns a non-null result. After a null
     * result it stays where it was, for example LOADING on the first load.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)

    //挑战赛 id
    var activityId = ""

    //参加人员列表
    private val memberList = mutableStateListOf<ChallengeSignInMemberListB.PersonsRankB>()

    //个人是否已参加
    private val isJoin = mutableStateOf<Boolean?>(null)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // If the extra is missing, the empty string is kept and still sent as the id in every
        // request below.
        activityId = intent.getStringExtra("activityId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // Runs the fetch once, after the view exists, so the states it writes already have a
        // Layout observing them.
        mainScope.launch {
            getChallengeSignInMemberList()
        }
    }

    //获取参加人员列表
    private suspend fun getChallengeSignInMemberList() {
        // Waits on the deferred request. When the awaited result is null, the whole let block is
        // skipped and no state changes.
        val result = RetrofitHelper.requestAsync {
            create(ApiService::class.java).getChallengeSignInMemberList(activityId, false)
        }.await()
        result?.let { it ->
            memberList.clear()
            // Clear then addAll replaces the list rather than appending, so refetching after a
            // join or exit gives no duplicates. A null data or personsRank throws a
            // NullPointerException here.
            memberList.addAll(it.data!!.personsRank!!)
            // For example, zero members gives EMPTY and three members give CONTENT.
            contentState.value = if (memberList.isEmpty()) ContentState.EMPTY else ContentState.CONTENT
            // Set last. A null join keeps the bottom button hidden, because Layout shows it only
            // for a non-null value.
            isJoin.value = it.data!!.join
        }
    }

    private suspend fun joinActivity() {
        val result = RetrofitHelper.requestAsync(
            call = {
                create(ApiService::class.java).joinActivity(activityId)
            }, activity = this
        ).await()
        // On success, fetches the list again so the member grid and the join flag show the new
        // membership.
        result?.let {
            getChallengeSignInMemberList()
        }
    }

    private suspend fun exitActivity() {
        // Only shows a confirmation dialog. The exit request starts in its own coroutine, and only
        // when the user confirms.
        ConfirmDialog(
            getLocalStr("challenge_sign_in_person_activity_hint"),
            getLocalStr("challenge_sign_in_person_activity_hint_title"),
            onConfirm = {
                mainScope.launch {
                    val result = RetrofitHelper.requestAsync(
                        call = {
                            create(ApiService::class.java).exitActivity(activityId)
                        }, activity = this@ChallengeSignInPersonalActivity
                    ).await()
                    // Refreshes exactly as after joining, which turns the button back to the join
                    // style.
                    result?.let {
                        getChallengeSignInMemberList()
                    }
                }
            }
        ).show(this)
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        // White status and navigation bars; true asks for dark icons so they stay visible on the
        // white background.
        rememberSystemUiController().setSystemBarsColor(Color.White,true)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
        ) {
            TitleBar(title = getLocalStr("challenge_sign_in_person_activity_title"))
            // Takes the remaining height between the title bar and the bottom button. The loading
            // and empty slots are blank, so in those states only the title and the button can
            // appear.
            ContentStateLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = contentState,
                content = {
                    CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                        // Providing null removes the overscroll effect from the scrolling content
                        // below.
                        Content()
                    }
                },
                loading = {

                },
                empty = {

                }
            )

            // The button appears only once a successful fetch has set a non-null join flag.
            isJoin.value?.let {
                BottomBtn()
            }
        }
    }

    @Composable
    private fun Content() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 20.dp)
        ) {
            // The member count is passed as a format argument to the localized string.
            Text(
                text = getLocalStr("challenge_sign_in_person_activity_member_cnt", memberList.size.toString()),
                color = TextLightGray,
                fontSize = 14.sp
            )

            // Five columns with 20dp between them and 10dp between rows. The lambda gets the cell
            // index as it, and the cell reads memberList at that index.
            VerticalGridView(
                columnCount = 5,
                totalIndex = memberList.size,
                horizontalSpace = 20.dp,
                verticalSpace = 10.dp,
                modifier = Modifier.padding(top = 12.dp)
            ) {
                // Weight 1f gives each cell an equal share of the row width.
                Column(
                    modifier = Modifier
                        .weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    AvatarView(
                        avatarUrl = memberList[it].account?.avatar,
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                    )

                    // A null account gives an empty name. Long names are cut to one line with an
                    // ellipsis.
                    Text(
                        text = memberList[it].account?.nickName ?: "",
                        modifier = Modifier.padding(top = 8.dp),
                        color = TextBlack,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    // A null tenantBook gives an empty department line, so the cells keep the same
                    // layout.
                    Text(
                        text = memberList[it].tenantBook?.department ?: "",
                        modifier = Modifier.padding(top = 4.dp),
                        color = TextBlack,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }

    @Composable
    private fun BottomBtn() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // True shows the outlined exit button; false shows the filled join button. Null cannot
            // reach here because of the check in Layout.
            if (isJoin.value == true) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .border(1.dp, ColorPrimary, RoundedCornerShape(50))
                        .setClick {
                            // The click handler is not a suspend function, so the call is wrapped
                            // in a coroutine on mainScope.
                            mainScope.launch {
                                exitActivity()
                            }
                        }
                ) {
                    Text(
                        text = getLocalStr("challenge_sign_in_person_activity_exit"),
                        modifier = Modifier.align(Alignment.Center),
                        color = ColorPrimary,
                        fontSize = 14.sp
                    )
                }
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(ColorPrimary, RoundedCornerShape(50))
                        .setClick {
                            mainScope.launch {
                                // Joining has no confirmation step, unlike exiting, and the
                                // refresh inside joinActivity switches this button to the exit
                                // style.
                                joinActivity()
                            }
                        }
                ) {
                    Text(
                        text = getLocalStr("challenge_sign_in_person_activity_confirm"),
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
