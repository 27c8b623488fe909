/*
 * Shows a list of cloud walk activities as image cards with a status badge, participant avatars,
 * join count, title, date range and an optional sign-up pill. afterViewAttach starts one request
 * on mainScope, appends the result to dataList and switches contentState to CONTENT. Layout reads
 * both Compose states, so it recomposes and fills the LazyColumn when the data arrives. The
 * dateStatus string of each item sets the badge text and colours, whether the sign-up pill
 * appears, and which screen a tap opens.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.CloudWalkListB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.AvatarView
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

class CloudWalkListActivity : BaseActivity() {

    /**
     * Starts as LOADING so ContentStateLayout shows its loading view first; in this class the only
     * later assignment sets it to CONTENT.
     */
    private val contentState = mutableStateOf(ContentState.LOADING)
    /**
     * A snapshot state list, so addAll triggers recomposition of the items(dataList) block without
     * any manual refresh.
     */
    private val dataList = mutableStateListOf<CloudWalkListB>()
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The awaited request suspends only this coroutine. A null response or null data adds an
        // empty list, and the state still becomes CONTENT, so the screen then shows no cards.
        mainScope.launch {
            val resp = RetrofitHelper.requestAsync {
                val service = it.create(ApiService::class.java)
                service.getCloudWalkList()
            }.await()
            dataList.addAll(resp?.data ?: arrayListOf())
            contentState.value = ContentState.CONTENT
        }
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        // The second argument asks for dark status and navigation bar icons, so they stay visible
        // on the white bars; this runs again on every recomposition of Layout.
        systemUiController.setSystemBarsColor(Color.White, true)

        Column(
            Modifier
                .fillMaxSize()
                .background(Color(0xFFF7F7F7)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBar(title = getLocalStr("cloud_walk_list_activity_title"))
            // The first lambda is the content shown for CONTENT; the trailing empty lambda
            // supplies nothing for the layout's second slot.
            ContentStateLayout(modifier = Modifier.fillMaxSize(), state = contentState, {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    contentPadding = PaddingValues(16.dp),
                ) {
                    // No key is given, so items are identified by position; appending keeps
                    // existing positions stable.
                    items(dataList) {
                        ListItem(it)
                    }
                }
            }, {})
        }
    }

    @Composable
    fun ListItem(b: CloudWalkListB) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .setClick {
                // A missing activityId is passed on as an empty string rather than stopping
                // navigation.
                val activity_id = b.activityId ?: ""
                // Routing by status: "nobegin" and "signup" open the detail screen, "ongoing"
                // opens the map, and every other value, including "end", null or an unknown
                // string, opens the rank screen.
                if (b.dateStatus == "nobegin" || b.dateStatus == "signup") {
                    UIHelper.gotoCloudWalkDetailActivity(this@CloudWalkListActivity, activity_id)
                } else if (b.dateStatus == "ongoing") {
                    UIHelper.gotoCloudWalkMapActivity(this@CloudWalkListActivity, activity_id)
                } else {
                    UIHelper.gotoCloudWalkRankActivity(this@CloudWalkListActivity, activity_id)
                }
            }
        ) {
            // Top image content.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(2.6183207f)
            ) {
                // Crop fills the fixed-ratio box and cuts off the overflow; a null bannerJson or
                // data gives an empty model instead of null.
                AsyncImage(
                    model = b.bannerJson?.data ?: "",
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // Cover.
                Spacer(
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.3f))
                )

                // Top start content.
                ImageTopStartContent(b)

                // Bottom end content.
                ImageBottomEndContent(b)
            }

            // Bottom card.
            ListItemCardBottom(b)
        }
    }


    /*
     Top start content.
    */
    private
    @Composable
    fun BoxScope.ImageTopStartContent(b: CloudWalkListB) {
        // Unknown or null statuses get empty text, but the gradient badge is still drawn with its
        // padding, so a small empty strip appears.
        val stateText = when (b.dateStatus) {
            "nobegin" -> getLocalStr("cloud_walk_detail_activity_nobegin")
            "signup" -> getLocalStr("cloud_walk_detail_activity_signup")
            "ongoing" -> getLocalStr("cloud_walk_detail_activity_ongoing")
            "end" -> getLocalStr("cloud_walk_detail_activity_end")
            else -> ""
        }

        // Two stops per status for the horizontal gradient; any status that is not listed reuses
        // the grey pair of "end".
        val stateColors = when (b.dateStatus) {
            "nobegin" -> listOf(Color(0xFF2BF0B8), Color(0xFF2BC096))
            "signup" -> listOf(Color(0xFFFFA3A1), Color(0xFFFF6866))
            "ongoing" -> listOf(Color(0xFFFFD667), Color(0xFFFFBB00))
            "end" -> listOf(Color(0xFF7C83A1), Color(0xFF5C6381))
            else -> listOf(Color(0xFF7C83A1), Color(0xFF5C6381))
        }
        // The text is not aligned, so it sits at the Box's top start. The outer padding moves the
        // badge 12dp down, the inner padding sits inside the gradient, and only the end corners
        // are rounded, so the badge stays flush with the left edge.
        Text(
            text = stateText,
            color = Color.White,
            fontSize = 12.sp,
            modifier = Modifier
                .padding(top = 12.dp)
                .background(
                    brush = Brush.horizontalGradient(colors = stateColors),
                    shape = RoundedCornerShape(topEndPercent = 50, bottomEndPercent = 50)
                )
                .padding(8.dp)
        )
    }


    /*
        Bottom end content.
    */
    private
    @Composable
    fun BoxScope.ImageBottomEndContent(b: CloudWalkListB) {
        Row(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // First show 5 avatars.
            Box(modifier = Modifier) {
                // Only indices 0 to 4 are drawn, and each avatar starts 12dp × index from the left
                // while being 22dp wide. Neighbours therefore overlap by 10dp; five avatars span
                // 48 + 22 = 70dp. Later avatars are drawn on top of earlier ones.
                b.accounts?.forEachIndexed { index, s ->
                    if (index < 5) {
                        AvatarView(
                            avatarUrl = s,
                            modifier = Modifier
                                .padding(12.dp * index, 0.dp, 0.dp, 0.dp)
                                .size(22.dp)
                                .border(1.dp, Color.White, CircleShape)
                                .clip(CircleShape),
                        )
                    }
                }
            }

            // Second show join count.
            val joinCount = b.joinedCnt
            // joinedCnt is a string, so the label is hidden for null, empty or the exact text "0".
            // For example, "12" renders as "12" followed by the localized suffix.
            if (!joinCount.isNullOrEmpty() && joinCount != "0") {
                Text(
                    text = "${joinCount} ${getLocalStr("cloud_walk_list_activity_join_cnt")}",
                    color = Color.White,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(4.dp, 0.dp, 0.dp, 0.dp)
                )
            }
        }

    }

    /*
        Bottom card.
    */
    @Composable
    private fun ListItemCardBottom(b: CloudWalkListB) {
        // Title and dates sit at CenterStart and the sign-up pill at CenterEnd of the same Box.
        // The title's 200dp width cap keeps it from running under the 104dp pill.
        Box(
            Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(12.dp)
        ) {
            Column(Modifier.align(Alignment.CenterStart)) {
                Text(
                    text = b.title ?: "",
                    color = TextBlack,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier
                        .padding(4.dp, 0.dp, 0.dp, 0.dp)
                        .widthIn(max = 200.dp)
                )

                // The date portion is converted to slashes and the time after the first space is
                // dropped. For example, "YYYY-MM-DD hh:mm:ss" becomes "YYYY/MM/DD".
                val startTime = b.gmtStart?.replace("-", "/")?.split(" ")?.get(0)
                val endTime = b.gmtEnd?.replace("-", "/")?.split(" ")?.get(0)
                Text(
                    text = "$startTime - $endTime",
                    color = Color(0xFF999999),
                    fontSize = 12.sp,
                    modifier = Modifier.padding(0.dp, 4.dp, 0.dp, 0.dp)
                )
            }

            // The pill appears only while registration is open. joined == true shows the outlined
            // "signed up" style; false or null shows the filled "sign up" style.
            if (b.dateStatus == "signup") {
                // joined is nullable, so the explicit comparison treats null the same as false.
                if (b.joined == true) {
                    Text(
                        text = getLocalStr("cloud_walk_list_activity_is_sign_up"),
                        color = ColorPrimary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .width(104.dp)
                            .background(
                                Color(0xFFFFECEC),
                                RoundedCornerShape(
                                    50
                                )
                            )
                            .border(1.dp, ColorPrimary, RoundedCornerShape(50))
                            .padding(vertical = 8.dp)
                    )
                } else {
                    Text(
                        text = getLocalStr("cloud_walk_list_activity_to_sign_up"),
                        color = Color.White,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .width(104.dp)
                            .background(ColorPrimary, RoundedCornerShape(50))
                            .padding(vertical = 8.dp)
                    )
                }
            }
        }
    }
}
