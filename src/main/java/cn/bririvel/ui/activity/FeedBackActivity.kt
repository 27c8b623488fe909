/*
 * A feedback screen where the user writes a message and a contact, then submits both to the
 * server. The text lives in two activity-level mutable states. The input composables in
 * IdeaContent write to them, and submit reads them. The bottom button launches submit on
 * mainScope. Submit rejects an empty field with a toast. Otherwise it sends both values nested
 * under "material", and on a non-null result it toasts success and finishes the activity.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.theme.TextLine
import cn.bririvel.ui.weight.TitleBar
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setDebouncedClick
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicInputWithInMutableToast
import kotlinx.coroutines.launch

class FeedBackActivity : BaseActivity() {
    /**
     * These are activity fields, not remembered state, so the inputs in IdeaContent and the submit
     * path share one value. Both start empty whenever a new activity instance is constructed.
     */
    private val contentInput = mutableStateOf("")
    private val contactInput = mutableStateOf("")

    @Composable
    override fun Layout() {
        // This runs on every recomposition of Layout and sets both the status bar and the
        // navigation bar to white.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.White
        )
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            TitleBar(
                title = getLocalStr("feed_back_activity_title"),
                haveLine = false
            )
            // weight(1f) gives this scrolling column all the height left between the title bar and
            // the submit button. The button stays fixed at the bottom while the form scrolls.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            ) {
                IdeaContent()
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .wrapContentWidth(Alignment.CenterHorizontally),
                    text = getLocalStr("feed_back_activity_hint"),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = TextLightGray
                )
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 20.dp,
                            top = 10.dp,
                            end = 16.dp
                        )
                        .wrapContentWidth(Alignment.Start),
                    text = getLocalStr("feed_back_activity_hint_un_registe"),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = TextLightGray
                )
            }
            // Modifier order matters here. Padding comes before the click and the background, so
            // the 16dp margin lies outside the tappable, coloured area. RoundedCornerShape(50)
            // means 50 percent corners, which gives fully round ends on the 48dp-high pill.
            Text(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .height(48.dp)
                    .setDebouncedClick {
                        // A coroutine is needed because submit is a suspend function that awaits
                        // the network request.
                        mainScope.launch {
                            submit()
                        }
                    }
                    .background(
                        color = ColorPrimary,
                        shape = RoundedCornerShape(50)
                    )
                    .wrapContentSize(Alignment.Center),
                text = getLocalStr("feed_back_activity_content_submit"),
                fontSize = 14.sp,
                color = Color.White
            )
        }
    }

    /**
     * The checks run in order: content first, then contact. If both are empty, only the content
     * hint toast is shown and nothing is sent. A message with an empty contact shows only the
     * contact hint.
     */
    private suspend fun submit() {
        if (contentInput.value.isEmpty()) {
            toast(getLocalStr("feed_back_activity_content_hint"))
            return
        }
        if (contactInput.value.isEmpty()) {
            toast(getLocalStr("feed_back_activity_contact_hint"))
            return
        }
        // The request body is the map {"material": {"feedback": content, "contact": contact}},
        // converted with toRequestBody. The values are read at call time, so they are whatever the
        // user has typed when the click fires.
        val result = RetrofitHelper.requestAsync({
            it.create(ApiService::class.java).feedback(
                mutableMapOf(
                    "material" to mutableMapOf(
                        "feedback" to contentInput.value,
                        "contact" to contactInput.value
                    )
                ).toRequestBody()
            )
        }).await()
        // Only a non-null result counts as success. On null this method does nothing further, so
        // the screen stays open with the input intact and can be submitted again.
        if (result != null) {
            toast(getLocalStr("feed_back_activity_success"))
            finish()
        }
    }

    @Composable
    private fun IdeaContent() {
        val status = remember { mutableStateOf("") }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
        ) {
            // This input is bound directly to contentInput, so typing updates the value that
            // submit checks, capped at 1000 characters. toastMsg comes from a string resource
            // through stringResource, unlike the other texts here, which come from getLocalStr.
            BasicInputWithInMutableToast(
                str = contentInput,
                hint = getLocalStr("feed_back_activity_content_hint_2"),
                hintColor = TextLightGray,
                textStyle = TextStyle(
                    color = TextBlack,
                    fontSize = 14.sp,
                    lineHeight = 2.em
                ),
                maxLength = 1000,
                modifier = Modifier
                    .fillMaxSize(),
                inputModifier = Modifier
                    .fillMaxWidth()
                    .height(206.dp)
                    .padding(16.dp),
                toastMsg = stringResource(R.string.publish_post_activity_hint_6)
            )
            // Padding is applied before the background, so the 1dp divider is painted inset 16dp
            // from each side rather than across the full width.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .padding(horizontal = 16.dp)
                    .background(TextLine)
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = getLocalStr("feed_back_activity_contact"),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    color = TextBlack
                )
                // The contact field is single-line and capped at 100 characters. Its text is
                // end-aligned, so the entry sits at the right edge of the row, across from the
                // label.
                BasicInputWithInMutableToast(
                    str = contactInput,
                    hint = getLocalStr("feed_back_activity_content_input_hint"),
                    hintColor = TextLightGray,
                    textStyle = TextStyle(
                        color = TextBlack,
                        fontSize = 14.sp,
                        textAlign = TextAlign.End
                    ),
                    inputModifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 4.dp),
                    maxLength = 100,
                    singleLine = true,
                    toastMsg = stringResource(R.string.publish_post_activity_hint_6)
                )
            }
        }
    }
}
