/*
 * Shows a white sheet that lets the user pick which kind of challenge to add: drink, walk or
 * sleep. Layout() builds a header row and a row of three options, each drawn by ItemLayout.
 * Picking an option calls UIHelper.gotoChallengeAddActivity with the matching
 * ChallengeAddActivity.ChallengeType and then dismisses the dialog. The close icon in the header
 * only dismisses it.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.activity.ChallengeAddActivity
import cn.bririvel.util.UIHelper
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BottomUpComposeDialog

class AddChallengeTypeDialog : BottomUpComposeDialog() {

    @Composable
    override fun Layout() {
        // Only the two top corners are rounded, at 20dp each; the bottom corners stay square.
        Column(
            Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(20.dp, 20.dp, 0.dp, 0.dp)),
            Arrangement.Top,
            Alignment.Start
        ) {
            // The title uses Center and the close icon uses CenterEnd, so the Box's TopStart
            // alignment never applies. The 16dp end padding keeps the icon off the right edge.
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp, end = 16.dp),
                Alignment.TopStart
            ) {
                Text(
                    getLocalStr("add_challenge_type_dialog_type"),
                    Modifier.align(Alignment.Center),
                    TextBlack,
                    18.sp, fontWeight = FontWeight.Bold
                )


                // Dismisses without starting any activity.
                BasicImage(
                    painterResource(R.drawable.ic_dialog_close),
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(16.dp)
                        .setClick {
                            dismiss()
                        }
                )
            }

            // SpaceAround gives each option an equal share of the free width, so the gaps at the
            // two edges are half the gaps between options.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                Arrangement.SpaceAround,
                Alignment.Top
            ) {
                // The three options differ only in icon, label key and ChallengeType. The
                // navigation call runs before dismiss() so requireContext() is called while the
                // dialog is still showing.
                ItemLayout(
                    R.drawable.ic_challenge_add_drink,
                    getLocalStr("add_challenge_type_dialog_drink")
                ) {
                    UIHelper.gotoChallengeAddActivity(requireContext(), ChallengeAddActivity.ChallengeType.DRINK)
                    dismiss()
                }

                ItemLayout(
                    R.drawable.ic_challenge_add_walk,
                    getLocalStr("add_challenge_type_dialog_walk")
                ) {
                    UIHelper.gotoChallengeAddActivity(requireContext(), ChallengeAddActivity.ChallengeType.WALK)
                    dismiss()
                }
                ItemLayout(
                    R.drawable.ic_challenge_add_sleep,
                    getLocalStr("add_challenge_type_dialog_sleep")
                ) {
                    UIHelper.gotoChallengeAddActivity(requireContext(), ChallengeAddActivity.ChallengeType.SLEEP)
                    dismiss()
                }
            }

        }
    }

    /**
     * The click modifier sits on the whole Column, so tapping either the icon or the label runs
     * onClick.
     */
    @Composable
    private fun ItemLayout(imageRes: Int, str: String, onClick: () -> Unit) {
        Column(
            Modifier.setClick(onClick),
            Arrangement.Top,
            Alignment.CenterHorizontally
        ) {
            // The background comes before the padding, so the grey circle fills the full 54dp. The
            // drawable gets 54 − 2 × 11 = 32dp inside it.
            BasicImage(
                painterResource(imageRes), modifier = Modifier
                    .size(54.dp)
                    .background(Color(0xFFF7F7F7), shape = CircleShape)
                    .padding(11.dp)
            )

            Text(
                str,
                Modifier.padding(top = 12.dp),
                TextBlack,
                14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

}
