/*
 * Shows a dialog that pages through a list of cloud-walk sites one at a time, starting at the
 * given index. Layout reads the current index, draws that site's card through Content between
 * previous and next arrows, and the arrows change the index so Compose redraws with the
 * neighbouring site. When isUnlock is true, the layout adds vertical room and draws a success
 * banner above the card. onStart makes the window transparent and full-width, and the close button
 * below the card dismisses the dialog.
 */
package cn.bririvel.ui.dialog

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.CloudWalkMapB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.AvatarView
import coil.compose.AsyncImage
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BaseComposeDialog
import com.jh352160.basic.view.BasicImage

/**
 * siteList must be non-empty and index must fall within 0 to size minus 1, because Layout reads
 * siteList at that index with no bounds check, so an out-of-range value throws on first
 * composition.
 */
class CloudWalkSiteDialog(
    val siteList: ArrayList<CloudWalkMapB.Position>,
    index: Int,
    val isUnlock: Boolean = false
) : BaseComposeDialog() {

    /**
     * The index is Compose mutable state, so an arrow click that writes it recomposes Layout with
     * another site. Because it is a field, it lasts as long as this dialog instance.
     */
    private val currentIndex = mutableStateOf(index)

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart so the dialog and its window exist; the double-bang throws if
        // no dialog was created. A transparent background (color 0) drops the default frame so
        // only the rounded white card shows.
        dialog!!.window!!.apply {
            setBackgroundDrawable(ColorDrawable(0))
            attributes = attributes.apply {
                // -1 and -2 are the WindowManager.LayoutParams values MATCH_PARENT and
                // WRAP_CONTENT, so the window spans the full width and fits its height to the
                // content.
                width = -1
                height = -2
            }
        }
    }

    @Composable
    override fun Layout() {
        // Reading currentIndex.value during composition subscribes Layout to it, so every index
        // change rebuilds the card for the new site.
        val site = siteList[currentIndex.value]
        // The 90dp vertical padding in unlock mode leaves space for the banner, which is shifted
        // 90dp upward out of the Box.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(vertical = if (isUnlock) 90.dp else 0.dp),
            Arrangement.Top,
            Alignment.Start
        ) {
            Box(
                Modifier
                    .fillMaxWidth(),
                Alignment.TopStart
            ) {
                Row(
                    Modifier.fillMaxWidth(),
                    Arrangement.Start,
                    Alignment.CenterVertically
                ) {
                    // On the first site the arrow is only made fully transparent. It keeps its
                    // 40dp slot so the card width stays the same, and alpha 0 does not stop
                    // clicks, so the guard inside setClick is what prevents going below 0.
                    BasicImage(
                        painter = painterResource(R.drawable.ic_cloud_walk_site_pre),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .size(40.dp)
                            .alpha(if (currentIndex.value == 0) 0f else 1f)
                            .setClick {
                                if (currentIndex.value != 0) {
                                    currentIndex.value = currentIndex.value - 1
                                }
                            }
                    )
                    Content(site)
                    // Mirrors the previous arrow for the last index. For example, with 3 sites at
                    // index 2 the arrow is invisible and a click does nothing, while at index 1 a
                    // click moves to 2.
                    BasicImage(
                        painter = painterResource(R.drawable.ic_cloud_walk_site_next),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .size(40.dp)
                            .alpha(if (currentIndex.value == siteList.size - 1) 0f else 1f)
                            .setClick {
                                if (currentIndex.value != siteList.size - 1) {
                                    currentIndex.value = currentIndex.value + 1
                                }
                            }
                    )
                }
                if (isUnlock) {
                    // Aligned to the top center of the Box, then drawn 90dp higher so it sits in
                    // the padding reserved above the card row instead of covering it.
                    BasicImage(
                        painter = painterResource(R.drawable.ic_cloud_walk_site_unlock_success),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .size(245.dp, 112.dp)
                            .offset(y = (-90).dp)
                    )
                }
            }
            // Centered below the card row; a click closes the dialog through BaseComposeDialog's
            // dismiss.
            BasicImage(
                painter = painterResource(R.drawable.ic_cloud_walk_site_close),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 24.dp)
                    .size(32.dp)
                    .setClick {
                        dismiss()
                    }
            )
        }
    }

    @Composable
    private fun RowScope.Content(site: CloudWalkMapB.Position) {
        Column(
            Modifier
                .weight(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White),
            Arrangement.Top,
            Alignment.Start
        ) {
            // Falls back to a placeholder background when the site has no cover
            AsyncImage(
                model = (site.decoration?.cover ?: "").ifEmpty { "https://static-assets.example/%E6%8E%92%E8%A1%8C%E6%A6%9C%E7%9B%B8%E5%85%B3/%E7%AB%99%E7%82%B9%E7%A9%BA%E8%83%8C%E6%99%AF%E5%9B%BE.png" },
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(135.dp),
                contentScale = ContentScale.Crop
            )
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                Arrangement.Top,
                Alignment.Start
            ) {
                Text(
                    text = site.title ?: "",
                    color = TextBlack,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Row(
                    Modifier
                        .padding(top = 4.dp),
                    Arrangement.Start,
                    Alignment.Top
                ) {
                    // This badge is always shown. If conditions is missing, the text starts with a
                    // space before the localized step label.
                    Text(
                        text = "${site.taskDetail?.taskLimit?.conditions ?: ""} ${getLocalStr("cloud_walk_site_dialog_unlock_step")}",
                        modifier = Modifier
                            .background(Color(0xFF333333), RoundedCornerShape(4.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 10.sp
                    )
                    // The score badge appears only when taskScore is neither null nor empty, and
                    // its start padding separates it from the step badge.
                    if (!site.taskScore.isNullOrEmpty()) Text(
                        text = "${site.taskScore ?: ""} ${getLocalStr("cloud_walk_site_dialog_score")}",
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .background(ColorPrimary, RoundedCornerShape(4.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 10.sp
                    )
                }
                Text(
                    text = site.subTitle ?: "",
                    modifier = Modifier
                        .padding(top = 8.dp),
                    color = TextGray,
                    fontSize = 12.sp
                )
                Row(
                    Modifier
                        .padding(top = 10.dp),
                    Arrangement.Start,
                    Alignment.CenterVertically,
                ) {
                    // A null or empty avatar list shows a single placeholder AvatarView, given
                    // null, plus the localized empty text in place of the count.
                    if (site.accountAvatars.isNullOrEmpty()) {
                        AvatarView(
                            null,
                            Modifier
                                .size(22.dp)
                                .clip(CircleShape)
                                .border(1.dp, Color.White, CircleShape)
                        )
                        Text(
                            text = getLocalStr("cloud_walk_site_dialog_empty"),
                            modifier = Modifier.padding(start = 4.dp),
                            color = TextLightGray,
                            fontSize = 12.sp
                        )
                    } else {
                        Box(
                            Modifier,
                            Alignment.TopStart
                        ) {
                            // Each avatar is 22dp wide but moved only 12dp further than the
                            // previous one, so neighbours overlap by 10dp. For example, three
                            // avatars start at 0, 12 and 24dp, for a total width of 46dp. Later
                            // avatars draw on top, and the white border keeps their edges visible.
                            site.accountAvatars?.forEachIndexed { index, s ->
                                AvatarView(
                                    s,
                                    Modifier
                                        .padding(start = (index * 12).dp)
                                        .size(22.dp)
                                        .clip(CircleShape)
                                        .border(1.dp, Color.White, CircleShape)
                                )
                            }
                        }
                        // The count is joined straight to the localized label with no separator
                        // added in code, unlike the badges above, which put a space between value
                        // and label.
                        Text(
                            text = site.unLockCnt.toString() + getLocalStr("cloud_walk_site_dialog_unlock_cnt"),
                            modifier = Modifier.padding(start = 4.dp),
                            color = TextLightGray,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
    }
}
