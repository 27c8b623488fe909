/*
 * Shows a health column course as a timed slideshow of content items, with a segmented progress
 * bar, a creator row and a button that opens the current item's link in a web view.
 * afterViewAttach loads the column detail and then the item list in one coroutine, writing into
 * Compose state that Layout reads, so the screen recomposes as each result arrives. currentIndex
 * is the shared cursor: the running progress segment advances it when its animation finishes,
 * horizontal swipes move it either way, and ContentView and the button read it. Nothing below the
 * title bar renders until dataList holds at least one item.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlin.jvm.internal.Ref
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.HealthColumnContentDetailB
import cn.bririvel.bean.HealthColumnDetailB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.SubPrimaryBtn
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import kotlinx.coroutines.launch

/**
 * Hosts the Compose screen through BaseActivity's beforeViewAttach, afterViewAttach and Layout
 * hooks.
 */
class HealthColumnContentActivity : BaseActivity() {
     /**
      * Set from the launching intent's "categoryId" extra, or "" when the extra is absent; the
      * same holds for courseId and taskId below.
      */
     var categoryId = ""
     var courseId = ""
     var taskId = ""
    /**
     * Creator header data; it stays null until the first request returns, and CreatorView shows
     * empty text while it is null.
     */
    private val detailData = mutableStateOf<HealthColumnDetailB?>(null)
    /**
     * Ordered slideshow items; every view below indexes it with currentIndex, so currentIndex must
     * stay within 0 until size - 1.
     */
    private var dataList = mutableStateListOf<HealthColumnContentDetailB>()
    /**
     * Index of the item on screen; it starts at 0 and is changed only by toPreItem and toNextItem,
     * which keep it in range.
     */
    private var currentIndex = mutableStateOf(0)
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        categoryId = intent.getStringExtra("categoryId") ?: ""
        courseId = intent.getStringExtra("courseId") ?: ""
        taskId = intent.getStringExtra("taskId") ?: ""
    }

    /**
     * The two requests run one after the other in the same coroutine: the item list is requested
     * only after the detail request's await returns.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            // A null response leaves detailData null, so the creator row falls back to empty
            // strings.
            RetrofitHelper.requestAsync({ it.loadHealthColumnDetail(this@HealthColumnContentActivity) }).await()
                .apply { detailData.value = this?.data }
            RetrofitHelper.requestAsync({ it.loadHealthColumnContentDetail(this@HealthColumnContentActivity) }).await()
                .apply {
                    // Appends to the list; a null response or null data appends nothing, so
                    // DetailContent keeps rendering nothing.
                    dataList.addAll(this?.data ?: arrayListOf())
                }
        }
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        // Transparent bars with dark icons, plus a translucent status bar, let the pink background
        // draw behind the status bar; statusBarsPadding below keeps the content out from under it.
        systemUiController.setSystemBarsColor(color = Color.Transparent, darkIcons = true)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        Column(
            Modifier
                .fillMaxSize()
                .background(Color(0xFFFDF2F2))
                .statusBarsPadding(),
            Arrangement.Top, Alignment.Start
        ) {
            TitleBar()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) { DetailContent() }
        }
    }

    @Composable
    private fun TitleBar() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(44.dp)
        ) {
            BasicImage(
                painterResource(R.drawable.ic_back),
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 10.dp)
                    .size(24.dp)
                    .setClick { finish() }
            )
        }
    }

    @Composable
    private fun ColumnScope.DetailContent() {
        // Indexing dataList[currentIndex] in ContentView and the button would throw on an empty
        // list, so the content waits until items arrive.
        if (dataList.isEmpty()) return

        ProgressBar()

        CreatorView()

        ContentView()

        SubPrimaryBtn(
            modifier = Modifier.fillMaxWidth(),
            text = getLocalStr("health_column_content_activity_more"),
            height = 48.dp
        ) {
            // A null url is passed on as "".
            val url = dataList[currentIndex.value]?.url ?: ""
            UIHelper.gotoWebViewActivity(this@HealthColumnContentActivity, url, "")
        }
    }

    @Composable
    private fun ProgressBar() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {

            // One segment per item, each given an equal share of the row width through
            // weight(1.0F).
            dataList.forEachIndexed { index, _ ->
                ProgressItem(index)
            }
        }
    }

    @Composable
    private fun RowScope.ProgressItem(index: Int) {
        // Example with 4 items and currentIndex 1: segment 0 is filled with ColorPrimary, segment
        // 1 animates, and segments 2 and 3 stay white.
        if (index < currentIndex.value) {
            Spacer(
                modifier = Modifier
                    .weight(1.0F)
                    .height(10.dp)
                    .background(ColorPrimary, RoundedCornerShape(50))
            )
        } else if (index > currentIndex.value) {
            Spacer(
                modifier = Modifier
                    .weight(1.0F)
                    .height(10.dp)
                    .background(Color.White, RoundedCornerShape(50))
            )
        } else {
            // When an item becomes current, this branch is newly entered, so remember creates a
            // fresh Animatable at 0 and the segment fills again from empty.
            val animatedFloat = remember { Animatable(0f) }

            // The constant key starts the 5000 ms tween once each time this branch enters
            // composition, rather than on every recomposition.
            LaunchedEffect(true, block = {
                animatedFloat.animateTo(
                    1f,
                    animationSpec = tween(5000)

                ) {
                    // called when value changes
                }
            })

            // Keyed on the animated value, so it relaunches on every frame; once the value reaches
            // 1 it advances the slideshow. On the last item toNextItem leaves the index unchanged
            // and the segment stays full.
            LaunchedEffect(animatedFloat.value, block = {
                if (animatedFloat.value >= 1f) toNextItem()
            })
            Box(
                modifier = Modifier
                    .weight(1.0F)
                    .height(10.dp)
                    .background(Color.White, RoundedCornerShape(50))
            ) {
                // The fill width is the fraction of the track, so a value of 0.5 fills half the
                // segment.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth(animatedFloat.value)
                        .fillMaxHeight()
                        .background(ColorPrimary, RoundedCornerShape(50)),
                )
            }
        }
    }

    @Composable
    private fun CreatorView() {
        val data = detailData.value
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(48.dp)
            ) {
                // Doctor fields take priority and author fields are used only when the doctor
                // value is null; an empty doctorImage string is still used as is.
                AvatarView(
                    avatarUrl = data?.doctorImage ?: data?.authorImage,
                    modifier = Modifier
                        .size(48.dp)
                        .border(1.5.dp, ColorPrimary, CircleShape)
                        .padding(4.dp)
                )
                BasicImage(
                    painterResource(R.drawable.ic_health_column_creator_tag),
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 2.dp, bottom = 2.dp)
                        .size(12.dp)
                )
            }

            Column(
                Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = (data?.doctorName ?: data?.authorName ?: "") + "  >",
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    fontWeight = FontWeight.Bold,
                    color = TextBlack
                )
                Text(
                    text = data?.doctorDescription ?: data?.authorDescription ?: "",
                    modifier = Modifier.padding(top = 4.dp),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    color = TextGray
                )
            }
        }
    }

    @Composable
    private fun ColumnScope.ContentView() {
        // Reading currentIndex here recomposes this view, showing the new title, text and image,
        // whenever a swipe or the progress timer changes the index.
        val currentItem = dataList[currentIndex.value]

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1F)
                .padding(top = 30.dp)
                .pointerInput(Unit) {
                    // totalDrag is in pixels: the drag action adds each delta, the release action
                    // moves one item (right = previous, left = next) and zeroes it. pointerInput(Unit)
                    // is never relaunched; toPreItem and toNextItem read currentIndex when they run.
                    val totalDrag = Ref.FloatRef()
                    detectHorizontalDragGestures(onDragEnd = SwipeReleaseAction(totalDrag, this@HealthColumnContentActivity),
                        onHorizontalDrag = SwipeDragAction(totalDrag))
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title Text is left out entirely when the title is null or empty, so the first
            // content line moves up.
            if (currentItem?.title.isNullOrEmpty().not())
                Text(
                    text = currentItem?.title ?: "",
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = ColorPrimary
                )
            // Only the first content string and, below, the first image of the item are shown;
            // missing ones give empty text and a null image model.
            Text(
                text = currentItem?.content?.getOrNull(0) ?: "",
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth(),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = TextBlack
            )

            Box(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
            ) {
                AsyncImage(
                    model = currentItem?.images?.getOrNull(0),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .height(180.dp),
                    contentDescription = null
                )
            }
        }
    }

    /**
     * Steps back one item, stopping at 0; example: at index 0 nothing changes, at index 2 it
     * becomes 1.
     */
    fun toPreItem() {
        if (currentIndex.value > 0) {
            currentIndex.value -= 1
        }
    }

    /**
     * Steps forward one item, stopping at the last index; example: with 3 items, index 1 becomes
     * 2, and index 2 stays 2 because 2 is not below size - 1 = 2.
     */
    fun toNextItem() {
        if (currentIndex.value < dataList.size - 1) {
            currentIndex.value += 1
        }
    }
}
