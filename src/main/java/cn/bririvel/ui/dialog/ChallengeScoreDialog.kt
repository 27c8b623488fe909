/*
 * A bottom-sheet dialog lets the user rate a challenge activity with one to five stars and send
 * that rating to the server. The selected star count lives in a Compose state that starts at 3, so
 * tapping a star updates it and redraws the star row. The submit button launches a coroutine that
 * calls score(). score() sends the rating on a ten-point scale and closes the dialog only when the
 * request returns a non-null result.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.network.ApiService
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.PrimaryBtn
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BottomUpComposeDialog
import kotlinx.coroutines.launch

/**
 * activityId is sent as the targetId of the rating request.
 */
class ChallengeScoreDialog(val activityId: String) : BottomUpComposeDialog() {
    /**
     * Holds the selected star count, 1 to 5; reading it inside Layout makes the star row recompose
     * whenever a tap changes it.
     */
    private val score = mutableStateOf(3)

    // Submits the selected rating and closes the dialog on success.
    suspend fun score() {
        // The host context is cast to BaseActivity, so showing this dialog from any other kind of
        // activity throws a ClassCastException here.
        val result =
            RetrofitHelper.requestAsync({
                // markSource is the star count doubled and sent as a string, so values run from
                // "2" to "10"; for example, 4 stars sends "8".
                it.create(ApiService::class.java)
                    .scoreChallenge(
                        mutableMapOf(
                            "targetId" to activityId,
                            "markType" to "challenge",
                            "markSource" to (score.value * 2).toString()
                        ).toRequestBody()
                    )
            }, activity = context as BaseActivity).await()
        // When await returns null, no toast is shown and the dialog stays open.
        result?.let {
            requireContext().toast(getLocalStr("challenge_score_dialog_success"))
            dismiss()
        }
    }

    @Composable
    override fun Layout() {
        // This scope belongs to the composition, so a submit still running is cancelled if the
        // layout leaves composition.
        val coroutineScope = rememberCoroutineScope()
        Column(modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)).padding(bottom = 16.dp)) {
            Box(modifier = Modifier.fillMaxWidth().padding(end = 16.dp, top = 16.dp)) {
                Text(
                    text = getLocalStr("challenge_score_dialog_title"),
                    color = TextBlack,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(
                        Alignment.Center
                    )
                )
                // The close icon dismisses the dialog without submitting.
                BasicImage(
                    painterResource(R.drawable.ic_dialog_close),
                    modifier = Modifier.align(Alignment.CenterEnd).size(16.dp).setClick { dismiss() }
                )
            }
            Text(
                text = getLocalStr("challenge_score_dialog_desc"),
                color = TextBlack,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 20.dp).fillMaxWidth()
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 40.dp, end = 40.dp, top = 40.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The index runs from 0 to 4, and a star is drawn filled while its index is below
                // the score; a score of 3 fills indexes 0, 1 and 2.
                repeat(5) {
                    BasicImage(
                        painterResource(if (it < score.value) R.drawable.ic_challenge_score_full else R.drawable.ic_challenge_score),
                        modifier = Modifier.size(40.dp).setClick {
                            // Adding one to the index makes the first star give 1, so a rating of
                            // zero cannot be chosen.
                            score.value = it + 1
                        }
                    )
                }
            }
            PrimaryBtn(
                text = getLocalStr("challenge_score_dialog_submit"),
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 24.dp, end = 16.dp),
                onClick = {
                    coroutineScope.launch {
                        score()
                    }
                }
            )
        }
    }
}
