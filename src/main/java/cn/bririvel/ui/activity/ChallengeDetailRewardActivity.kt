/*
 * Shows the reward tiers of one challenge as a scrolling list of cards. The activity id comes from
 * the launching intent and is the only input to the detail request. The request runs in a
 * coroutine on mainScope. Its result is written into two Compose state holders, and Layout reads
 * both, so setting them switches the screen from loading to the reward list. RewardItem draws one
 * card per reward entry.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import kotlinx.coroutines.launch

class ChallengeDetailRewardActivity : BaseActivity() {

    /**
     * Stays empty when the intent has no "activityId" extra, and the request is then still sent
     * with that value.
     */
    private var activityId = ""
    /**
     * Starts as LOADING and only this class's fetch moves it to CONTENT.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)
    private val challengeDetail = mutableStateOf<ChallengeDetailB?>(null)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        activityId = intent.getStringExtra("activityId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            getChallengeDetail()
        }
    }

    /**
     * Suspends on the deferred Retrofit call. A null result leaves both states untouched, so the
     * screen stays in LOADING. A non-null result with null data still switches to CONTENT and
     * shows only the bottom spacer.
     */
    private suspend fun getChallengeDetail() {
        val result = RetrofitHelper.requestAsync { it.create(ApiService::class.java).getChallengeDetail(activityId) }.await()
        if (null != result) {
            challengeDetail.value = result.data
            contentState.value = ContentState.CONTENT
        }
    }

    @Composable
    override fun Layout() {
        // Runs on every recomposition, giving white system bars with dark icons.
        rememberSystemUiController().setSystemBarsColor(Color.White, true)
        Column(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)) {
            TitleBar(title = getLocalStr("challenge_detail_reward_activity_title"))
            ContentStateLayout(Modifier.fillMaxSize(), contentState, {
                // Providing null turns off the overscroll effect for the list below.
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Reading challengeDetail.value here makes the list recompose once the
                        // fetch stores data. A null detail or null rewards gives zero rows.
                        items(challengeDetail.value?.rewards ?: arrayListOf()) {
                            RewardItem(rewards = it)
                        }
                        // Cards carry only top padding, so this spacer adds the matching 16dp gap
                        // after the last card.
                        item {
                            Spacer(modifier = Modifier.height(16.dp))
                        }
                    }
                }
            }, ComposableSingletonsChallengeDetailRewardActivity.`lambda-2`)
        }
    }

    @Composable
    fun RewardItem(rewards: ChallengeDetailB.Rewards) {
        // Modifier order matters: the first padding acts as an outer margin, the background then
        // fills the remaining area, and the second padding insets the content inside the grey
        // card.
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically)
        {
            // The thumbnail is drawn only for a non-empty cover URL, so cards without one start
            // directly with the text.
            if (!rewards.decoration?.cover.isNullOrEmpty()) {
                AsyncImage(
                    model = rewards.decoration?.cover,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(40.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .setClick { UIHelper.gotoImagePreviewActivity(this@ChallengeDetailRewardActivity, arrayListOf(rewards.decoration?.cover ?: "")) },
                    contentScale = ContentScale.Crop
                )
            }
            // Fills the width left over after the optional 40dp image and its 8dp gap.
            Column(modifier = Modifier.fillMaxWidth()) {
                // A null rank or desc is shown as empty text rather than being skipped.
                Text(
                    text = rewards.rank ?: "",
                    color = TextBlack,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                )
                Text(
                    text = rewards.desc ?: "",
                    color = TextGray,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
