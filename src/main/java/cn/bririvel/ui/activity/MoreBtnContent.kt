package cn.bririvel.ui.activity

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.bririvel.bean.OfflineActivityDetailB
import cn.bririvel.theme.ColorPrimary
import com.jh352160.basic.ktx.getLocalStr
import kotlinx.coroutines.launch

// The buttons are only shown to the creator of the activity.
@Composable
internal fun AnimatedVisibilityScope.MoreBtnContent(
    detail: OfflineActivityDetailB?,
    activity: OfflineActivityDetailActivity,
) {
    // A null detail also renders nothing, because the safe call yields null, which is not true.
    if (detail?.creator == true) {
        Column(
            modifier = Modifier.padding(start = 16.dp, bottom = 12.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Joined creators get exit and cancel. Otherwise they get share and a cancel-labelled
            // button that deletes the activity.
            when (detail.joined) {
                true -> {
                    // OfflineActivityDetailActivityMoreBtn311(activity) is built during composition, not
                    // when the button is tapped.
                    activity.BaseBtn(
                        text = getLocalStr("offline_activity_detail_activity_exit"),
                        textColor = Color.White,
                        height = 34.dp,
                        modifier = Modifier
                            .width(90.dp)
                            .background(
                                color = ColorPrimary,
                                shape = RoundedCornerShape(50)
                            ),
                        onClick = OfflineActivityDetailActivityMoreBtn311(activity),
                    )

                    // This cancel button goes through OfflineActivityDetailActivityMoreBtn312, unlike
                    // the one in the false branch, which calls deleteActivity.
                    activity.BaseBtn(
                        text = getLocalStr("offline_activity_detail_activity_cancel"),
                        textColor = Color.White,
                        height = 34.dp,
                        modifier = Modifier
                            .width(90.dp)
                            .background(
                                color = ColorPrimary,
                                shape = RoundedCornerShape(50)
                            ),
                        onClick = OfflineActivityDetailActivityMoreBtn312(activity),
                    )
                }
                false -> {
                    activity.BaseBtn(
                        text = getLocalStr("offline_activity_detail_activity_share"),
                        textColor = Color.White,
                        height = 34.dp,
                        modifier = Modifier
                            .width(90.dp)
                            .background(
                                color = ColorPrimary,
                                shape = RoundedCornerShape(50)
                            ),
                        onClick = {
                            activity.mainScope.launch {
                                // The menu is hidden right after launching, without waiting for
                                // sharing to finish.
                                activity.share()
                            }
                            activity.showMoreBtn.value = false
                        },
                    )
                    activity.BaseBtn(
                        text = getLocalStr("offline_activity_detail_activity_cancel"),
                        textColor = Color.White,
                        height = 34.dp,
                        modifier = Modifier
                            .width(90.dp)
                            .background(
                                color = ColorPrimary,
                                shape = RoundedCornerShape(50)
                            ),
                        onClick = {
                            activity.mainScope.launch {
                                // As with share, the menu closes before deletion completes, and a
                                // failed deletion leaves it closed.
                                activity.deleteActivity()
                            }
                            activity.showMoreBtn.value = false
                        },
                    )
                }
            }
        }
    }
}
