/*
 * Shows a full-screen placeholder for when there is no content: an image stacked above a line of
 * light-gray text, both centered. Callers can replace the drawable and the message, and otherwise
 * get a bundled drawable and a string produced by getLocalStr from a key.
 */
package cn.bririvel.ui.weight

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.R
import cn.bririvel.theme.TextLightGray

import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.BasicImage

/**
 * @Description 默认空页面
 */
@Composable
fun DefaultEmptyLayout(
    emptyRes: Int = R.drawable.ic_mood_diary_record_empty,
    emptyText: String = "default_empty_content_default".getLocalStr(),
) {
    // Filling the parent and centering on both axes places the image-and-text pair in the middle
    // of the available space.
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The drawable is drawn in a fixed 100 by 100 dp box, whatever its own size, with no
        // content description.
        BasicImage(
            painter = painterResource(emptyRes),
            contentDescription = null,
            modifier = Modifier.size(100.dp, 100.dp),
        )
        // The 12 dp top padding is the only gap between image and text, and only the string can
        // change here.
        Text(
            text = emptyText,
            modifier = Modifier.padding(top = 12.dp),
            color = TextLightGray,
            fontSize = 14.sp,
        )
    }
}
