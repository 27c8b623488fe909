/*
 * Shows a list of extra reward tasks for one challenge, identified by an activityId taken from the
 * launching intent. After the view attaches, it requests the challenge detail on mainScope. A
 * non-null result stores the detail and moves the content state from loading to content, and both
 * values drive the Compose layout. Tapping a list item posts a claim with that reward's sign mode,
 * target and energy, and a non-null claim result refetches the detail so the list redraws.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.network.ApiService
import cn.bririvel.ui.weight.ExtraTaskListItem
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import kotlinx.coroutines.launch

class ChallengeExtraTaskActivity : BaseActivity() {
    /**
     * Starts as LOADING, and only a non-null detail response moves it to CONTENT; nothing in this
     * class sets any other state.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)
    
    /**
     * Layout reads this inside the LazyColumn, so assigning a new detail recomposes the list.
     */
    val challengeDetail = mutableStateOf<ChallengeDetailB?>(null)
    
    private var activityId = ""
    
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra leaves an empty id, which is still sent in both requests.
        activityId = intent.getStringExtra("activityId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            getChallengeDetail()
        }
    }

    /**
     * A null result leaves both the previous detail and the content state unchanged, so a first
     * failed load stays on LOADING.
     */
    private suspend fun getChallengeDetail() {
        val result = RetrofitHelper.requestAsync {
            create(ApiService::class.java).getChallengeDetail(activityId)
        }.await()
        if (result != null) {
            challengeDetail.value = result.data
            contentState.value = ContentState.CONTENT
        }
    }
    
    suspend fun receiveExtraReward(signRewards: ChallengeDetailB.SignRewards) {
        val result = RetrofitHelper.requestAsync({
            create(ApiService::class.java).receiveChallengeExtraReward(
                mutableMapOf(
                    "activityId" to activityId,
                    "signMode" to signRewards.signMode,
                    "target" to signRewards.target,
                    "energy" to signRewards.energy
                ).toRequestBody()
            )
        }, activity = this).await()
        if (result != null) {
            // Refetching the whole detail, instead of editing the item locally, makes the list
            // show whatever the server returns after the claim.
            getChallengeDetail()
        }
    }

    @Composable
    override fun Layout() {
        // Runs on every recomposition of Layout, which sets white system bars with dark icons each
        // time.
        rememberSystemUiController().setSystemBarsColor(Color.White, darkIcons = true)
        Column(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
        ) {
            TitleBar(getLocalStr("challenge_extra_task_title"))
            ContentStateLayout(modifier = Modifier.fillMaxSize(), state = contentState, {
                // Providing null turns off the overscroll effect for the list inside.
                CompositionLocalProvider(LocalOverscrollConfiguration  provides null) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp)
                    ) {
                        // A null detail or null signRewards gives an empty list, so only the
                        // bottom spacer is shown.
                        val extraTasks = challengeDetail.value?.signRewards ?: arrayListOf()
                        items(
                            items = extraTasks
                        ) { item ->
                            ExtraTaskListItem(item) {
                                // The item callback is not a suspend function, so the suspend
                                // claim is launched on mainScope with the tapped reward.
                                mainScope.launch {
                                    receiveExtraReward(it)
                                }
                            }
                        }
                        // Adds a 16dp gap after the last task.
                        item {
                            Spacer(modifier = Modifier.height(16.dp))
                        }
                    }
                }
            }, ComposableSingletonsChallengeExtraTaskActivity.`lambda-2`)
        }
    }
}
