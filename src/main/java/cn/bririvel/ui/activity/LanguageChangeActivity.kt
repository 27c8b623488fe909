/*
 * Lets the user pick the app language from a fixed list, then downloads that language's string
 * data and rebuilds the app in it. Layout draws a title bar with a save button and one row per
 * entry in languageMap; tapping a row writes its key into selectLanguage, which both the rows and
 * the button read. beforeViewAttach has to run first so that selectLanguage and initLanguage start
 * from LanguageConfig.language. Saving fetches the data, writes it to language.json, updates
 * LanguageConfig, SpHelper and the AppCompat locales, then finishes the tracked activities and
 * opens the main activity.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.LocaleListCompat
import cn.bririvel.R
import cn.bririvel.network.ApiService
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLine
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.SpHelper
import cn.bririvel.util.UIHelper
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.gson.Gson
import com.jh352160.basic.BaseApp
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.LanguageConfig
import com.jh352160.basic.view.BasicImage
import java.io.File
import kotlinx.coroutines.launch
import retrofit2.Retrofit

class LanguageChangeActivity : BaseActivity() {
    /**
     * Insertion order is kept, so rows show "cn" then "en", and the index-0 divider check in
     * Layout skips the first row.
     */
    private val languageMap = linkedMapOf(
        "cn" to "简体中文",
        "en" to "English"
    )

    /**
     * Compose state holding the selected key; writing it recomposes the rows and the save button.
     */
    private val selectLanguage = mutableStateOf("cn")

    /**
     * Baseline for the save button's enabled state, fixed once in beforeViewAttach.
     */
    private var initLanguage = ""

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        val language = LanguageConfig.language
        selectLanguage.value = language
        initLanguage = language
    }


    private suspend fun changeLanguage() {
        // The key is read once before the request, so the language that gets saved is the one
        // selected when saving started.
        val targetLanguage = selectLanguage.value
        val result = RetrofitHelper.requestAsync(
            call = { retrofit: Retrofit ->
                val service = retrofit.create(ApiService::class.java)
                // The API uses "zh" for Chinese
                service.getLanguageData(
                    lang = if (targetLanguage == "cn") "zh" else "en"
                )
            },
            activity = this@LanguageChangeActivity,
        )
        // If the request yields null or its data is null, nothing is stored and the screen stays
        // open with the old language.
        result.await()?.let { data ->
            if (data.data != null) {
                data.data?.let { languageData ->
                    LanguageConfig.setLanguageData(languageData)
                    val languageFile = File(filesDir, "language.json")
                    if (!languageFile.exists()) {
                        languageFile.createNewFile()
                    }
                    // Serializes the same object just passed to LanguageConfig, replacing the
                    // file's whole contents.
                    val json = Gson().toJson(data.data)
                    languageFile.writeText(json)
                    LanguageConfig.language = targetLanguage
                    SpHelper.setAppLanguage(targetLanguage)
                    // The app's own key is passed as the locale tag, e.g. "cn", while the request
                    // above sends "zh" for that key.
                    val locales = LocaleListCompat.forLanguageTags(targetLanguage)
                    AppCompatDelegate.setApplicationLocales(locales)

                    // Every activity in BaseApp.activityList is finished, including this one, and
                    // the main activity is then started so the UI is rebuilt with the new strings.
                    BaseApp.activityList.forEach {
                        it.finish()
                    }
                    UIHelper.gotoMainActivity(this@LanguageChangeActivity)
                }
            }
        }
    }

    @Composable
    override fun Layout() {
        rememberSystemUiController()
            .setSystemBarsColor(Color.White)
        Column(modifier = Modifier.fillMaxSize()) {
            TitleBar(title = getLocalStr("language_change_activity_title"),
                haveLine = false,
                rightContent = {
                    SubmitBtn()
                }
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 16.dp)
            ) {
                // A divider goes before every row except the first; with two entries there is
                // exactly one divider.
                languageMap.toList().forEachIndexed { index, pair ->
                    if (index != 0) Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .padding(
                                horizontal = 16.dp
                            )
                            .background(TextLine)
                    )
                    // Passes the display name as content and the key as value.
                    LanguageContent(content = pair.second, pair.first)
                }
            }
        }
    }

    @Composable
    private fun SubmitBtn() {
        // Recreated whenever the selection changes; for example, initLanguage "cn" with selection
        // "en" gives true, and tapping back to "cn" gives false.
        val hasChange = remember(selectLanguage.value) {
            derivedStateOf {
                selectLanguage.value != initLanguage
            }
        }
        PrimaryBtn(
            modifier = Modifier.width(44.dp),
            text = getLocalStr("init_password_actiivty_save"),
            fontSize = 12.sp,
            height = 28.dp,
            isEnable = hasChange,
            onClick = {
                mainScope.launch {
                    changeLanguage()
                }
            }
        )
    }

    @Composable
    private fun LanguageContent(content: String, value: String) {
        // Reading selectLanguage here makes each row recompose when the selection changes.
        val isSelected = value == selectLanguage.value
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .setClick {
                    // Only the shared state is updated; nothing is saved until the save button
                    // runs changeLanguage.
                    selectLanguage.value = value
                }
                .padding(vertical = 16.dp)

        ) {
            Text(
                modifier = Modifier.align(Alignment.CenterStart),
                text = content, color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // The check icon is shown only on the selected row, aligned to the right end.
            if (isSelected) BasicImage(
                modifier = Modifier
                    .padding(start = 24.dp)
                    .size(16.dp)
                    .align(Alignment.CenterEnd),
                painter = painterResource(id = R.drawable.ic_selected),
            )
        }
    }
}
