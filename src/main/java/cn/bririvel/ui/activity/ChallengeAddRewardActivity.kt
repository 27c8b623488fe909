/*
 * Lets the user enter a reward title (up to 8 characters) and description (up to 20) and returns
 * them to the launching screen as a Pair under the "reward" extra with RESULT_OK. If an
 * "originReward" Pair arrives in the intent, beforeViewAttach prefills both fields from it, and
 * Layout adds a delete option that returns "isDelete" true instead. Both inputs live in
 * MutableState fields that the input widgets, the character counters and SubmitBtn all read, so
 * typing updates the counters and the save button together.
 */
package cn.bririvel.ui.activity

import android.app.Activity
import android.os.Bundle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar

import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicInput

class ChallengeAddRewardActivity: BaseActivity() {
    /**
     * Plain field, not Compose state: Layout reads it without observing it, so it must be set
     * before the first composition for the delete option to show; null means a new reward is being
     * added.
     */
    private var originReward: Pair<String, String>? = null
    /**
     * Handed to BasicInput as the MutableState itself, so edits write straight here and recompose
     * every reader.
     */
    private val titleInput = mutableStateOf("")
    private val contentInput = mutableStateOf("")

    @Composable
    override fun Layout() {
        // Runs again on each recomposition of Layout, reapplying white bars with dark icons to
        // match the white background.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.White,
            darkIcons = true
        )
        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            // SubmitBtn is passed as TitleBar's trailing content, placing save in the title bar.
            TitleBar(title = "challenge_add_reward_title".getLocalStr()) {
                SubmitBtn()
            }
            Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
                    BasicInput(
                        str = titleInput,
                        hint = "challenge_add_reward_input_hint".getLocalStr(),
                        hintColor = TextLightGray,
                        textStyle = TextStyle(fontSize = 14.sp),
                        maxLength = 8
                    )
                    // The "/8" limit must stay in step with maxLength above. The counter overlays
                    // the input's right end inside the Box.
                    Text(
                        text = "${titleInput.value.length}/8",
                        modifier = Modifier.align(Alignment.CenterEnd),
                        color = TextLightGray,
                        fontSize = 12.sp
                    )
                }
                DivideLine()
                BasicInput(
                    str = contentInput,
                    hint = "challenge_add_reward_desc".getLocalStr(),
                    hintColor = TextLightGray,
                    textStyle = TextStyle(fontSize = 14.sp),
                    maxLength = 20,
                    modifier = Modifier.padding(vertical = 16.dp).heightIn(min = 80.dp)
                )
                // The "/20" limit must match maxLength on the description input.
                Text(
                    text = "${contentInput.value.length}/20",
                    modifier = Modifier.align(Alignment.End),
                    color = TextLightGray,
                    fontSize = 12.sp
                )
                // Editing an existing reward also allows deleting it
                originReward?.let {
                    DivideLine(
                        modifier = Modifier.padding(top = 8.dp)
                    )
                    Text(
                        text = "challenge_add_reward_delete".getLocalStr(),
                        modifier = Modifier
                            .padding(top = 40.dp)
                            .align(Alignment.CenterHorizontally)
                            .setClick {
                                // The result reuses the intent that started this screen, so
                                // incoming extras such as originReward go back alongside isDelete.
                                intent.putExtra("isDelete", true)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            },
                        color = TextLightGray,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }

    @Composable
    private fun SubmitBtn() {
        // Keying remember on both values rebuilds the derived state whenever either changes; a
        // whitespace-only field counts as blank, so title "Trip" with content "   " gives false
        // and disables save.
        val ableSubmit = remember(contentInput.value, titleInput.value) {
            derivedStateOf {
                contentInput.value.isNotBlank() && titleInput.value.isNotBlank()
            }
        }
        // Saved values are not trimmed: a title of " Trip " goes back with its spaces. kotlin.Pair
        // is Serializable, which lets it travel as an intent extra.
        PrimaryBtn(
            modifier = Modifier.width(50.dp),
            text = "challenge_add_reward_save".getLocalStr(),
            fontSize = 12.sp,
            height = 28.dp,
            isEnable = ableSubmit,
            onClick = {
                intent.putExtra("reward", Pair(titleInput.value, contentInput.value))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        )
    }
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The safe cast yields null when the extra is missing or not a Pair; the element types are
        // erased and go unchecked, so a non-String component is not caught here.
        originReward = intent.getSerializableExtra("originReward") as? Pair<String, String>?
        originReward?.let {
            // A null component falls back to an empty field rather than the text "null".
            titleInput.value = it.first ?: ""
            contentInput.value = originReward?.second ?: ""
        }
    }
}
