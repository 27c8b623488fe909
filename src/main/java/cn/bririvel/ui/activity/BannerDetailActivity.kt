/*
 * Shows a banner's detail page: a title bar, a scrollable full-width image from the banner's
 * extension data, and a button that opens another screen chosen by the banner's type. The banner
 * is read from the launching intent into one field, which both the layout and the button's click
 * handler use. Routing runs only when the button is tapped, with this activity as the context.
 */
package cn.bririvel.ui.activity

import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import cn.bririvel.bean.HomeBannerB
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.Constant
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr

class BannerDetailActivity : BaseActivity() {
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The intent must carry a HomeBannerB under "bannerB"; if the extra is missing or of
        // another type, this cast throws before any layout runs.
        bannerB = intent.getSerializableExtra("bannerB") as HomeBannerB
    }

    /**
     * Routes on extend.type and passes extend.endpoint as the target. A null or unlisted type
     * matches no branch, so the tap does nothing. Most branches turn a null endpoint into "", but
     * the thankcard branch passes it on as null.
     */
    private fun bannerDispatchJump(context: Context, item: HomeBannerB) {
        val target = item.extend?.endpoint
        when (item.extend?.type) {
            "EAP" -> {
                UIHelper.gotoHealthConsultationActivity(context)
            }

            "snstopic" -> {
                UIHelper.gotoPublishPostActivity(context)
            }

            "HealthColumn" -> {
                UIHelper.gotoHealthColumnListActivity(context)
            }

            "thankcard" -> {
                UIHelper.gotoThankCardActivity(context, target)
            }

            "evaluation" -> {
                UIHelper.gotoHealthEvaluationActivity(context, target ?: "")
            }

            "walking" -> {
                UIHelper.gotoCloudWalkDetailActivity(
                    context,
                    target ?: ""
                )
            }

            "challenge" -> {
                UIHelper.gotoChallengeDetailActivity(
                    context,
                    target ?: ""
                )
            }

            "video" -> {
                UIHelper.gotoVideoFullScreenActivity(
                    context,
                    videoUrl = target ?: ""
                )
            }

            "", "html", "audio", "image" -> {
                // An empty type, "html", "audio" and "image" all open the same media screen, which
                // gets the type string itself. A null type does not match "" here, because when
                // compares null with "" as unequal.
                UIHelper.gotoChallengeTaskMediaActivity(
                    context,
                    target ?: "",
                    item.extend?.type ?: ""
                )
            }

            "whitenoise" -> {
                // match the audio's file name against the white noise video urls
                val name = item.extend?.wnAudioUrl?.split("/")?.last()?.split(".")?.get(0)
                // The name is the last path segment of wnAudioUrl, up to its first dot. For
                // example, "a/b/rain.mp3" gives "rain". The index is the first list entry whose
                // videoUrl contains that name, or -1 if none does. If wnAudioUrl is null, the
                // search uses "", which any non-null videoUrl contains.
                UIHelper.gotoAudioPlayerByWhiteNoiseActivity(
                    context,
                    Constant.WHITE_NOISE_LIST,
                    Constant.WHITE_NOISE_LIST.indexOfFirst { it1 ->
                        it1.videoUrl?.contains(
                            name ?: ""
                        ) == true
                    }
                )
            }

            "minBreathing" -> {
                UIHelper.gotoBreathTradingActivity(context, target ?: "")
            }

            "dailyMed" -> {
                // Scans every group's list and launches the player with that group's list and
                // index for each entry whose audioId equals the endpoint. Two matches launch it
                // twice, and no match does nothing.
                Constant.DAILY_MEDITATION_LIST.forEachIndexed { index1, mutableMap ->
                    mutableMap.second.forEachIndexed { index, entry ->
                        if (entry.audioId == target) {
                            UIHelper.gotoAudioPlayerActivityByDailyMeditation(
                                context,
                                Constant.DAILY_MEDITATION_LIST[index1].second,
                                index
                            )
                        }
                    }
                }
            }

            "journalemotion" -> {
                UIHelper.gotoMoodDiaryActivity(context)
            }

            "lineActivity" -> {
                UIHelper.gotoOfflineActivityDetailActivity(context, target ?: "")
            }

            "Ask" -> {
                // Ignores the endpoint and always opens a fixed address, using a localized title.
                UIHelper.gotoWebViewActivity(
                    context,
                    "https://health-ask.example",
                    getLocalStr("banner_detail_activity_health_ask")
                )
            }
        }
    }

    /**
     * Must be assigned before Layout composes or the button is tapped, because reading an unset
     * lateinit throws.
     */
    private lateinit var bannerB: HomeBannerB

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        // Runs on every recomposition of Layout and keeps the bar icons dark so they stay visible
        // on the white background.
        systemUiController.setSystemBarsColor(Color.White, darkIcons = true)
        Column(
            Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            TitleBar(title = getLocalStr("banner_detail_activity_to_detail"))

            // weight(1f) gives this box all the height left after the title bar and button. The
            // button therefore stays at the bottom while a tall image scrolls inside the box.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            ) {
                // FillWidth scales the image to the screen width and lets its height follow the
                // aspect ratio, so a long image needs the parent's scroll.
                AsyncImage(
                    model = bannerB.extend?.pageImg,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
            }

            PrimaryBtn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                text = getLocalStr("banner_detail_activity_to_see"),
                onClick = {
                    bannerDispatchJump(this@BannerDetailActivity, bannerB)
                }
            )
        }
    }
}
