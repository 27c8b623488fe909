/*
 * Renders one row of the team list, taking the item at the given index as a TeamItem and showing
 * its avatar, name, slogan, a joined/limit count and the activity's ListBtn, followed by a
 * divider. Tapping anywhere on the row runs a TeamItemClick built from the same item and activity.
 * The member limit comes from the activity's groupData on each composition, not from the item.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.ChallengeSignInGroupListB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.DivideLine
import coil.compose.AsyncImage
import com.jh352160.basic.ktx.setClick

class ItemContent(
    private val items: List<Any?>,
    private val activity: ChallengeSignInGroupActivity
) {
    /**
     * Declared as a member extension on LazyItemScope, so it can only be called inside a lazy item
     * with an ItemContent in scope.
     */
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The cast throws if the entry is null or not a TeamItem, and index must be within the
        // bounds of items.
        val data = items[index] as ChallengeSignInGroupListB.TeamItem
        Row(
            modifier = Modifier.fillMaxWidth().setClick(TeamItemClick(
                item = data,
                activity = activity
            )
            ).padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Falls back to the default team avatar when no icon is set
            AsyncImage(
                model = if (data.decoration?.icon.isNullOrEmpty())
                    "https://static.example/%E5%81%A5%E5%BA%B7%E6%8C%91%E6%88%98%E9%BB%98%E8%AE%A4%E7%AE%80%E4%BB%8B%E5%9B%BE/%E9%98%9F%E4%BC%8D%E9%BB%98%E8%AE%A4%E5%A4%B4%E5%83%8F.png"
                else data.decoration?.icon,
                contentDescription = null,
                modifier = Modifier.size(48.dp).clip(CircleShape)
                ,
                contentScale = ContentScale.Crop
            )

            // weight(1f) gives the text column all the width left over, so long names and slogans
            // are cut with an ellipsis instead of pushing the count column off the right edge.
            Column(
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp)
                ,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null name shows as empty text rather than failing.
                Text(
                    modifier =
                        Modifier
                            ,
                    text = data.name ?: "",
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    modifier =
                        Modifier
                            .padding(top = 4.dp)
                    ,
                    text = data.slogan ?: "",
                    color = TextBlack.copy(alpha = 0.7f),
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Column(
                modifier =
                    Modifier
                    ,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally // Centers horizontally
            ) {
                // This is null if any link in the chain is null. The label then reads, for
                // example, "3/null". With joinedCnt 3 and tmemberCnt 5 it reads "3/5".
                val tmemberCnt = activity.groupData.value?.teamLimit?.team?.tmemberCnt
                Text(
                    modifier =
                        Modifier
                    ,
                    text = "${data.joinedCnt}/${tmemberCnt}",
                    color = TextLightGray,
                    fontSize = 12.sp,
                )
                // The button gets the same limit value as the count label, so both show one
                // figure.
                activity.ListBtn(data, tmemberCnt)
            }

        }

        // The divider is drawn after the Row within the same item, so every row, including the
        // last, ends with one.
        DivideLine(Color(0xFFF7F7F7))
    }
}
