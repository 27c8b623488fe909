/*
 * Screen for picking a mood before writing a diary entry: a slider turned upright, running over 0
 * to 4, picks an entry of Constant.MOOD_LIST, and the mood card's background colour, image and
 * label recompose from that choice. beforeViewAttach fills descList with localized title/content
 * pairs, which the header's click hands to the tool description screen. The two mutableStateOf
 * fields are shared by Layout, MoodLayout and MoodSlider; only the slider's callback writes them.
 * The bottom button sends the mood selected at click time to the write screen, and a pill in the
 * card's top-end corner opens the records screen.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.ToolCommonHeader
import cn.bririvel.util.Constant
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick

class MoodDiaryActivity : BaseActivity() {

    /**
     * Title/content pairs for the description screen, filled in beforeViewAttach and passed as
     * they stand when the header is clicked.
     */
    private val descList = ArrayList<Pair<String, String>>()
    /**
     * Starts at index 2 so the mood shown first matches the slider's starting value of 2f.
     */
    private val currentMood = mutableStateOf(Constant.MOOD_LIST[2])
    /**
     * Continuous value in 0f..4f; its integer part is the index into MOOD_LIST.
     */
    private val sliderProgress = mutableStateOf(2f)

    /**
     * Adds three pairs, each a localized title with its matching localized content.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        descList.addAll(
            arrayListOf(
                getLocalStr("mood_diary_activity_title_1") to getLocalStr("mood_diary_activity_content_1"),
                getLocalStr("mood_diary_activity_title_2") to getLocalStr("mood_diary_activity_content_2"),
                getLocalStr("mood_diary_activity_title_3") to getLocalStr("mood_diary_activity_content_3")
            )
        )
    }

    @Composable
    override fun Layout() {

        // Transparent system bars with dark icons, so the header can draw behind the status bar on
        // the white background.
        rememberSystemUiController().setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )
        // Runs on every recomposition; addFlags ORs the flag into the window attributes, so
        // repeated calls leave the same state.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)//添加此标志位，使状态栏半透明

        Column(
            Modifier
                .fillMaxSize()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ToolCommonHeader(
                "https://assets.example/%E5%BF%83%E6%83%85%E6%97%A5%E5%BF%97.png",
                getLocalStr("mood_diary_activity_title"),
                getLocalStr("mood_diary_activity_subtitle")
            ) {
                // Header click opens the description screen with the three pairs.
                UIHelper.gotoToolDescActivity(this@MoodDiaryActivity, descList)
            }

            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // MoodLayout takes weight 1f, so the card fills the height left between the header
                // and the button.
                MoodLayout()

                PrimaryBtn(
                    Modifier
                        .padding(start = 16.dp, end = 16.dp, bottom = 32.dp)
                        .fillMaxWidth(),
                    getLocalStr("mood_diary_activity_next"),
                    14.sp,
                    onClick = {
                        UIHelper.gotoMoodDiaryWriteActivity(
                            this@MoodDiaryActivity,
                            currentMood.value
                        )
                    }
                )
            }
        }
    }

    /**
     * 心情布局
     */
    @Composable
    private fun ColumnScope.MoodLayout() {

        // weight(1f) needs the ColumnScope receiver. The first padding is the card's outer margin
        // and the second insets its content; the background colour is read from currentMood, so it
        // changes with the slider.
        Box(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
                .weight(1f)
                .background(Color(currentMood.value.color), RoundedCornerShape(12.dp))
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {

            // Aligned to the centre of the Box, overriding the Box's TopStart default.
            Column(
                Modifier.align(Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AsyncImage(
                    model = currentMood.value.imageUrl,
                    contentDescription = null,
                    Modifier.size(200.dp)
                )

                Text(
                    currentMood.value.str,
                    color = TextBlack,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Drawn after the centred column so it sits on top at the card's right edge; it needs
            // the BoxScope receiver for align.
            MoodSlider()

            Text(
                getLocalStr("mood_diary_activity_record"),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .background(Color.Black.copy(0.5f), RoundedCornerShape(50))
                    .setClick {
                        // The pill opens the mood record screen.
                        UIHelper.gotoMoodDiaryRecordActivity(this@MoodDiaryActivity)
                    }
                    .padding(horizontal = 16.dp, vertical = 9.dp),
                color = Color.White,
                fontSize = 14.sp
            )
        }
    }

    /**
     * 心情滑块
     */
    @Composable
    private fun BoxScope.MoodSlider() {

        // Makes a 250dp horizontal slider stand upright: it is measured with width and height
        // swapped, then rotated for drawing.
        Box(
            Modifier
                .width(250.dp)
                .graphicsLayer {
                    // A quarter turn, so the track runs vertically.
                    rotationZ = 270f
                    // Pivot at the top-left corner, matching the -width shift used in placement
                    // below.
                    transformOrigin = TransformOrigin(0f, 0f)
                }
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(
                        Constraints(
                            minWidth = constraints.minHeight,
                            maxWidth = constraints.maxHeight,
                            minHeight = constraints.minWidth,
                            maxHeight = constraints.maxWidth
                        )
                    )
                    // Reports the swapped size (height × width), so the parent reserves a tall,
                    // narrow slot instead of the unrotated 250dp width.
                    layout(placeable.height, placeable.width) {
                        // Shifting left by the full width puts the content back inside the swapped
                        // bounds once it is rotated about the top-left pivot.
                        placeable.place(-placeable.width, 0)
                    }
                }
                .align(Alignment.CenterEnd)
                .offset(y = 115.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // A 12dp rounded grey bar stands in as the visible track; both Slider track colours
            // use the same grey.
            Spacer(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(250.dp, 12.dp)
                    .background(Color(0xFFE5E5E5), RoundedCornerShape(50))
            )

            Slider(
                sliderProgress.value,
                {
                    // Both states are updated together, so the thumb position and the displayed
                    // mood never diverge.
                    sliderProgress.value = it
                    // toInt truncates, so 2.7f maps to index 2 and only exactly 4f reaches index
                    // 4. MOOD_LIST therefore needs at least five entries.
                    currentMood.value = Constant.MOOD_LIST[it.toInt()]
                },
                modifier = Modifier
                    .align(Alignment.Center)
                    .width(250.dp),
                steps = 0,
                valueRange = (0f).rangeTo(4f),
                colors = SliderDefaults.colors(
                    thumbColor = ColorPrimary,
                    activeTrackColor = Color(0xFFE5E5E5),
                    inactiveTrackColor = Color(0xFFE5E5E5)
                )
            )

        }
    }
}
