package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.util.UIHelper
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import kotlinx.coroutines.launch

// Bottom action bar of the challenge detail screen: an optional "more" button for
// the initiator and a main button for reminding or signing in, chosen by the date status.
@Composable
fun ChallengeDetailBottomBar(b: ChallengeDetailB?, showMoreBtn: MutableState<Boolean>,onRemindMe:suspend () -> Unit) {
    //未开始或报名中时才显示底部操作栏
    if (b?.dateStatus == "nobegin"||b?.dateStatus =="signup") {
        // Captured here because the click lambdas run outside composition and cannot read
        // LocalContext.
        val context = LocalContext.current
        val coroutineScope = rememberCoroutineScope()
        Row (
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            //===================================start more button=========================
            if (b?.isInitiator == true) {
                Row(
                    modifier = Modifier
                        .size(width = 82.dp, height = 48.dp)
                        .border(
                            width = 1.dp,
                            color = ColorPrimary,
                            shape = RoundedCornerShape(50)
                        )
                        .setClick {
                            // Only flips the caller-owned flag; the caller decides what showing
                            // "more" means.
                            showMoreBtn.value = !showMoreBtn.value
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BasicImage(
                        painter = painterResource(id = R.drawable.ic_challenge_detail_more),
                        contentDescription = null,
                        modifier = Modifier.size(14.dp, 10.dp),
                    )
                    Text(
                        text = getLocalStr("challenge_detail_view_more_1"),
                        fontSize = 14.sp,
                        color = ColorPrimary,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
            //===================================end more button=========================
            //===================================start reserve button=========================
            var btnContent: String = ""
            var onBtnClick: () -> Unit = {}
            // The outer check admits only "nobegin" and "signup", so one of these branches always
            // sets the label and click handler.
            if (b?.dateStatus == "nobegin") {
                if (b?.subscribe == true) {
                    btnContent = getLocalStr("challenge_detail_view_is_remind")
                    // Already subscribed: the button still shows its label but tapping it does
                    // nothing.
                    onBtnClick = {}
                } else {
                    btnContent = getLocalStr("challenge_detail_view_remind")
                    // onRemindMe suspends, so it runs in the composition's scope, which is
                    // cancelled if this bar leaves the composition.
                    onBtnClick = {
                        coroutineScope.launch {
                            onRemindMe.invoke()
                        }
                    }
                }
            } else if (b?.dateStatus == "signup") {
                // Joining only changes the label; both cases open the same sign-in screen below.
                if (b.joined) {
                    btnContent = getLocalStr("challenge_detail_view_watch_sign_in")

                } else {
                    btnContent = getLocalStr("challenge_detail_view_sign_in")
                }
                // Any joinMode other than "person", including null, opens the group sign-in
                // screen.
                onBtnClick = {
                    if (b?.joinMode == "person") {
                        // A null activityId is passed on as an empty string.
                        UIHelper.gotoChallengeSignInPersonalActivity(context, b.activityId ?: "")
                    } else {
                        UIHelper.gotoChallengeSignInGroupActivity(context, b.activityId ?: "")
                    }
                }
            }
            // Weight 1 gives this button the width left after the fixed 82dp more button, or the
            // whole row when that button is absent.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .background(ColorPrimary, RoundedCornerShape(50))
                    .setClick {
                        onBtnClick()
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // Centred explicitly because the Box's own alignment is TopStart.
                Text(
                    text = btnContent,
                    color = Color.White,
                    fontSize = 14.sp,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            //===================================end reserve button=========================
        }
    }
}
