/*
 * Composable row for the detail screen's contact line: the sponsor's avatar and nickname, then a
 * pill-shaped contact button whose click runs CopyContactAction. The sponsor comes from detail
 * while the button depends only on contact; activity is just handed through to the action.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.OfflineActivityDetailB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.AvatarView
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick

class DetailContactContent(
    private val detail: OfflineActivityDetailB?,
    private val contact: OfflineActivityDetailB.Contact.ContactDetails,
    private val activity: OfflineActivityDetailActivity
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Row (
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null detail or sponsor gives a null avatar; the image is a 28dp circle with a 1dp
            // white ring, inset 8dp from the start.
            AvatarView(
                detail?.sponsor?.avatar,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(28.dp)
                    .border(1.dp, Color.White, CircleShape)
                    .clip(CircleShape)
            )
            // weight(1f) gives the name all leftover width, pushing the contact button to the
            // row's end; missing data shows an empty name.
            Text(
                text = detail?.sponsor?.nickName ?: "",
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 4.dp),
                color = TextBlack,
                fontSize = 14.sp
            )
            // Both null and empty targets hide the button, so it is never offered when there is
            // nothing to copy.
            if (!contact.target.isNullOrEmpty()) {
                // Modifier order matters: the 24dp height and 50% corner radius form a pill, the
                // 7dp padding falls inside the border, and wrapContentHeight centres the text
                // within that height.
                Text(
                    text = getLocalStr("offline_activity_detail_activity_contact"),
                    modifier = Modifier
                        .height(24.dp)
                        .border(1.dp, ColorPrimary, RoundedCornerShape(50))
                        .setClick(CopyContactAction(activity, contact))
                        .padding(horizontal = 7.dp)
                        .wrapContentHeight(Alignment.CenterVertically),
                    color = ColorPrimary,
                    fontSize = 10.sp
                )
            }
        }
    }

}
