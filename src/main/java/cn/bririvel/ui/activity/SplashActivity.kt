/*
 * Runs the app's launch screen: it checks whether privacy consent was stored earlier, loads
 * translated strings, optionally fetches a splash image for logged-in users, then opens the main
 * or login screen. afterViewAttach drives the flow inside mainScope, awaiting getLanguageData
 * before dispatchJump, so strings are set before navigation starts. splashInfo is the state shared
 * between that flow and Layout, which recomposes when it changes. dispatchJump runs only after
 * consent, either stored or given in the dialog.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.bririvel.R
import cn.bririvel.network.ApiService
import cn.bririvel.ui.dialog.IntroPrivacyDialog
import cn.bririvel.util.GlobalAudioPlayer
import cn.bririvel.util.SpHelper
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.gson.Gson
import com.igexin.sdk.PushManager
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.util.BaseUserHelper
import com.jh352160.basic.util.LanguageConfig
import com.jh352160.basic.view.BasicImage
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    /**
     * Image model passed to AsyncImage; null keeps the bundled logo on screen, and being Compose
     * state, assigning it redraws Layout.
     */
    private val splashInfo = mutableStateOf<String?>(null)

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            // A true flag means the user agreed earlier, since onAgree stores true, so no dialog
            // is shown.
            if (SpHelper.getShowPrivacyDialog()) {
                if (BaseUserHelper.isLogin()) {
                    // Only logged-in users request the splash image; await suspends this coroutine
                    // until the response arrives.
                    val splashResponse =
                        RetrofitHelper.requestAsync { retrofit -> retrofit.create(ApiService::class.java).getSplashInfo() }
                            .await()
                    if (splashResponse != null && splashResponse.data != null) {
                        splashInfo.value = splashResponse.data
                    }
                }
                getLanguageData()
                dispatchJump()
            } else {
                getLanguageData()
                // Here navigation, push setup and audio init wait for the user's choice;
                // disagreeing closes the activity without any of them.
                IntroPrivacyDialog(onAgree = {
                    SpHelper.setShowPrivacyDialog(true)
                    dispatchJump()
                }, onDisagree = {
                    finish()
                }).show(this@SplashActivity)
            }
        }
    }

    private fun initPushSdk() {
        PushManager.getInstance().initialize(this.application)
    }

    /**
     * Push and audio are set up first, then after a 2000 ms pause the login state picks the next
     * screen, and finish removes the splash from the back stack.
     */
    private fun dispatchJump() {
        initPushSdk()
        GlobalAudioPlayer.init()
        mainScope.launch {
            delay(2000)
            if (BaseUserHelper.isLogin()) {
                UIHelper.gotoMainActivity(this@SplashActivity)
            } else {
                UIHelper.gotoLoginActivity(this@SplashActivity)
            }
            finish()
        }
    }

    /**
     * The request language is "zh" when LanguageConfig.language is "cn" and "en" for any other
     * value. The failure callback loads the strings from the cached file or the bundled asset. A
     * successful response is applied and also written to language.json, so a later failure can
     * reuse it.
     */
    private suspend fun getLanguageData() {
        RetrofitHelper.requestAsync({ retrofit ->
            retrofit.create(ApiService::class.java).getLanguageData(
                lang = if (LanguageConfig.language == "cn") "zh" else "en"
            )
        }, { e, result ->
            // Request failed: fall back to the cached file, or the bundled asset if there is no cache
            val languageJsonFile = File(filesDir, "language.json")
            if (languageJsonFile.exists()) {
                val data = languageJsonFile.readText()
                // Gson yields a raw HashMap; the cast assumes every value in the JSON is a string.
                val map = Gson().fromJson(data, HashMap::class.java)
                LanguageConfig.setLanguageData(map as Map<String, String>)
            } else {
                val data = assets.open("language.json").use { it.readBytes().toString(Charsets.UTF_8) }
                val map = Gson().fromJson(data, HashMap::class.java)
                LanguageConfig.setLanguageData(map as Map<String, String>)
            }
            true
        }).await().let {
            if (it != null && it.data != null) {
                LanguageConfig.setLanguageData(it.data as Map<String, String>)
                val languageJsonFile = File(filesDir, "language.json")
                if (!languageJsonFile.exists()) {
                    languageJsonFile.createNewFile()
                }
                val data = Gson().toJson(it.data)
                languageJsonFile.writeText(data)
            }
        }
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )
        // Together with the transparent system bars, this lets the splash content draw behind the
        // status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Reads the state, so the remote image replaces the logo as soon as the fetch
            // succeeds.
            if (splashInfo.value != null) {
                AsyncImage(
                    model = splashInfo.value, contentDescription = null,
                    modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
                )
            } else {
                BasicImage(
                    painterResource(id = R.drawable.ic_splash_logo), modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 40.dp)
                        .size(width = 165.dp, height = 46.dp)
                )
            }
        }
    }
}
