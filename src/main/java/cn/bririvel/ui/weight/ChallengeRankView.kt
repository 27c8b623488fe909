/*
 * Builds Jetpack Compose UI for a ranking list: one row per entry, and a footer hint that names
 * the hour the ranking refers to. ChallengeRankListItem lays out each row from left to right: a
 * rank medal or rank number overlapping an avatar, then the name and an optional description, a
 * formatted value and an optional arrow. In normal mode a divider follows the row. The isWhiteMode
 * flag turns all row text white, bolds the rank number, swaps in the white arrow and drops the
 * divider. RecentlyUpdateTime works on its own: it works out its time label once, after its first
 * composition.
 */
package cn.bririvel.ui.weight

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.util.formatNumStr
import com.jh352160.basic.view.BasicImage
import java.text.SimpleDateFormat

@Composable
fun ChallengeRankListItem(
    rank: Int?,
    avatar: String,
    name: String,
    desc: String,
    value: String,
    isWhiteMode: Boolean = false,
    onClick: (() -> Unit)? = null,
    showRightArrow: Boolean = true
) {
    // The click modifier is attached even when onClick is null; in that case invoking it does
    // nothing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .setClick { onClick?.invoke() }
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The rank and the avatar share this Box. The rank sits at the start edge, and the
        // avatar's 36dp start padding keeps it clear of the 20dp-wide rank slot.
        Box(contentAlignment = Alignment.TopStart) {
            // The top three ranks are shown as medal images
            if ((rank ?: Int.MAX_VALUE) <= 3) {
                BasicImage(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .size(width = 20.dp, height = 31.dp),
                    painter = painterResource(
                        id = when (rank) {
                            1 -> R.drawable.ic_challenge_rank_1
                            2 -> R.drawable.ic_challenge_rank_2
                            else -> R.drawable.ic_challenge_rank_3
                        }
                    ),
                )
            } else {
                Text(
                    text = rank?.toString() ?: "-",
                    Modifier
                        .align(Alignment.CenterStart)
                        .widthIn(min = 20.dp),
                    color = if (isWhiteMode) Color.White else TextGray,
                    fontSize = 16.sp,
                    fontWeight = if (isWhiteMode) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
            }
            AvatarView(
                avatar,
                modifier = Modifier
                    .padding(start = 36.dp)
                    .size(40.dp)
                    .clip(CircleShape)
            )
        }
        // weight(1f) gives the name column all the width left over, so the value and arrow keep
        // their natural size. Long names and descriptions are cut with an ellipsis instead.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = name,
                color = if (isWhiteMode) Color.White else TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // An empty desc drops the second line entirely, so the name alone is vertically
            // centred in the row.
            if (desc.isNotEmpty()) {
                Text(
                    text = desc,
                    modifier = Modifier.padding(top = 4.dp),
                    color = if (isWhiteMode) Color.White else TextGray,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        Text(
            text = value.formatNumStr(),
            modifier = Modifier.padding(start = 22.dp),
            color = if (isWhiteMode) Color.White else TextBlack,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        // The arrow appears only for clickable rows, and callers can still hide it with
        // showRightArrow.
        if (onClick != null && showRightArrow) {
            BasicImage(
                modifier = Modifier
                    .padding(start = 4.dp)
                    .size(16.dp),
                painter = painterResource(id = if (isWhiteMode) R.drawable.ic_right_arrow_white else R.drawable.ic_right_arrow)
            )
        }
    }
    // The divider is emitted after the Row, not inside it, so it becomes a sibling of the row in
    // the caller's layout.
    if (!isWhiteMode) {
        DivideLine(Color(0xFFF7F7F7))
    }
}

@Composable
fun RecentlyUpdateTime() {
    // The state starts empty, so the first frame shows the hint with no time until the effect has
    // run.
    var state by remember { mutableStateOf("") }
    // The constant key means the effect runs once each time this enters composition, not on every
    // recomposition. The label therefore does not advance while it stays on screen.
    LaunchedEffect(true) {
        // Start of the previous hour
        state = SimpleDateFormat("HH:00:00").format(System.currentTimeMillis() - 3600000)
    }
    Text(
        text = getLocalStr("challenge_rank_view_hint") + state,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        color = TextLightGray,
        fontSize = 10.sp,
        textAlign = TextAlign.Center
    )
}
