package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.CloudWalkDetailB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.SubPrimaryBtn
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import kotlinx.coroutines.launch

class CloudWalkDetailActivity : BaseActivity() {
    /**
     * Stays LOADING until the first fetch completes.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)
    private var activityId: String = ""
    private val cloudWalkDetail = mutableStateOf<CloudWalkDetailB?>(null)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty id, which is still sent in the detail request.
        activityId = intent.getStringExtra("activityId") ?: ""
    }

    /**
     * Refetches on every resume, not only the first, so `subscribe`, `joined` and `dateStatus`
     * reflect changes made on screens opened from here, such as the map or sign-in.
     */
    override fun onResume() {
        super.onResume()
        mainScope.launch {
            getCloudWalkDetail()
        }
    }

    private suspend fun getCloudWalkDetail() {
        val result = RetrofitHelper.requestAsync { retrofit ->
            retrofit.create(ApiService::class.java).getCloudWalkDetail(activityId)
        }.await()
        // A null result, failed or empty, still leaves LOADING: the page shows with blank text and
        // no images, and the bottom button stays hidden because the detail is null.
        cloudWalkDetail.value = result?.data
        contentState.value = ContentState.CONTENT
    }

    internal suspend fun remindMe() {
        RetrofitHelper.requestAsync({
            val body = mutableMapOf(
                "subsCategory" to "walk",
                "subsContent" to cloudWalkDetail.value?.activityId
            ).toRequestBody()
            it.create(ApiService::class.java).remindMessage(body)
        }, activity = this@CloudWalkDetailActivity).await()
        // Reloads after the remind request so the button switches to the subscribed variant from
        // server data rather than a local flag.
        getCloudWalkDetail()
    }

    @Composable
    override fun Layout() {
        // Transparent bars with dark icons, plus a translucent status flag, let the header image
        // draw behind the status bar. Both run again on each recomposition of `Layout`.
        rememberSystemUiController().setSystemBarsColor(Color.Transparent,
            darkIcons = true)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val state = rememberScrollState()
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                // `weight(1f)` gives the scrolling area only the space left over, so the bottom
                // button keeps its full height below it.
                ContentStateLayout(Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(Color.White),
                    contentState,
                    {
                        Column(Modifier.verticalScroll(state)) {
                            Content()
                        }
                    },
                    { })
                if (cloudWalkDetail.value != null) {
                    BottomBtn()
                }
            }
            // Drawn after the column inside the `Box`, so the bars overlay the header image rather
            // than pushing it down.
            TopContent(state, cloudWalkDetail.value)
        }
    }

    @Composable
    private fun Content() {
        // `this` is nullable here. Each field falls back to an empty string or null, so the layout
        // still renders before data arrives.
        cloudWalkDetail.value.apply {
            val picture = this?.picture ?: ""
            AsyncImage(picture,
                null,
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(375f / 254f),
                contentScale = ContentScale.Crop)
            Column(Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)) {
                val title = this@apply?.title ?: ""
                Text(title,
                    modifier = Modifier.padding(top = 20.dp),
                    color = TextBlack,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold)
                DetailItem(R.drawable.ic_walk_detail_state,
                    getLocalStr("cloud_walk_detail_activity_status"),
                    Modifier.padding(top = 20.dp)) {
                    statusValue(this@apply)
                }
                DetailItem(R.drawable.ic_walk_detail_sign_time,
                    getLocalStr("cloud_walk_detail_activity_sign_time"),
                    Modifier.padding(top = 20.dp)) {
                    signTimeValue(this@apply)
                }
                DetailItem(R.drawable.ic_walk_detail_start_time,
                    getLocalStr("cloud_walk_detail_activity_start_time"),
                    Modifier.padding(top = 20.dp)) {
                    startTimeValue(this@apply)
                }
                DetailItem(R.drawable.ic_walk_detail_type,
                    getLocalStr("cloud_walk_detail_activity_type"),
                    Modifier.padding(top = 20.dp)) {
                    typeValue(this@apply)
                }
                DetailItem(R.drawable.ic_walk_detail_member,
                    getLocalStr("cloud_walk_detail_activity_member"),
                    Modifier.padding(top = 20.dp)) {
                    memberValue(this@apply)
                }
                DivideLine(
                    Color(0xFFF7F7F7),
                    Modifier.padding(top = 20.dp)
                )
                // Has no value slot. Tapping it opens the map with the intent's `activityId`.
                DetailItem(R.drawable.ic_walk_detail_map,
                    getLocalStr("cloud_walk_detail_activity_map"),
                    Modifier
                        .padding(top = 16.dp, bottom = 20.dp)
                        .setClick {
                            UIHelper.gotoCloudWalkMapActivity(
                                this@CloudWalkDetailActivity,
                                activityId
                            )
                        }) { }
            }
            Spacer(Modifier
                .fillMaxWidth()
                .height(8.dp)
                .background(Color(0xFFF7F7F7)))
            Text(getLocalStr("cloud_walk_detail_activity_desc"),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp, bottom = 12.dp),
                color = TextBlack,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center)
            // The introduction is an image URL drawn at full width, with its height taken from the
            // image.
            AsyncImage(this?.introduction,
                null,
                Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth)
        }
    }

    @Composable
    private fun DetailItem(
        @DrawableRes
        icon: Int,
        title: String,
        modifier: Modifier,
        content: @Composable () -> Unit,
    ) {
        Row(modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically) {
            BasicImage(painterResource(icon), null, Modifier.size(14.dp))
            Text(title,
                modifier = Modifier.padding(horizontal = 4.dp),
                color = TextLightGray,
                fontSize = 14.sp)
            content()
        }
    }

    @Composable
    private fun TopContent(scrollState: ScrollState, b: CloudWalkDetailB?) {
        // Throws `ClassCastException` if the composition's context is not a `BaseActivity`.
        val activity = LocalContext.current as BaseActivity
        // `derivedStateOf` makes this read recompose only when the computed alpha changes, not on
        // every scrolled pixel.
        val titleBarAlphaState = remember {
            derivedStateOf { titleBarAlpha(scrollState) }
        }
        // Only this top layer has click handlers. The `alpha` modifier does not block input, so
        // back and share respond even while the bar is fully transparent.
        Box(Modifier.fillMaxWidth()) {
            Box(Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(44.dp)) {
                BasicImage(painterResource(R.drawable.ic_back_white),
                    null,
                    Modifier
                        .align(Alignment.CenterStart)
                        .statusBarsPadding()
                        .padding(start = 10.dp)
                        .size(24.dp))
                BasicImage(painterResource(R.drawable.ic_cloud_walk_share_white),
                    null,
                    Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 12.dp)
                        .size(22.dp))
            }
            // Opaque title bar stacked over the white-icon bar. Its alpha follows scrolling, so it
            // fades in as the header image scrolls away.
            Box(Modifier
                .fillMaxWidth()
                .alpha(titleBarAlphaState.value)
                .background(Color.White)
                .statusBarsPadding()
                .height(44.dp)) {
                BasicImage(painterResource(R.drawable.ic_back),
                    null,
                    Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 10.dp)
                        .size(24.dp)
                        .setClick { onBackClick(activity) })
                val title = b?.title ?: ""
                Text(title,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 40.dp),
                    color = Color.Black,
                    fontSize = 17.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1)
                BasicImage(painterResource(R.drawable.ic_cloud_walk_share),
                    null,
                    Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 12.dp)
                        .size(22.dp)
                        .setClick { onShareClick() })
            }
        }
    }

    @Composable
    private fun BottomBtn() {
        val b = cloudWalkDetail.value
        // Only "nobegin" (remind) and "signup" (sign in) produce a button. Any other status
        // renders nothing here.
        if (b != null && b.dateStatus == "nobegin") {
            if (b.subscribe) {
                SubPrimaryBtn(Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                    getLocalStr("cloud_walk_detail_activity_is_remind"),
                    height = 48.dp,
                    onClick = { onSubscribedClick() })
            } else {
                PrimaryBtn(Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                    getLocalStr("cloud_walk_detail_activity_remind"),
                    height = 48.dp,
                    onClick = { mainScope.launch { remindMe() } })
            }
        } else if (b != null && b.dateStatus == "signup") {
            if (b.joined) {
                SubPrimaryBtn(Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                    getLocalStr("cloud_walk_detail_activity_watch_sign_in"),
                    height = 48.dp,
                    onClick = { watchSignIn(b) })
            } else {
                PrimaryBtn(Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                    getLocalStr("cloud_walk_detail_activity_sign_in_now"),
                    height = 48.dp,
                    onClick = { signInNow(b) })
            }
        }
    }
}
