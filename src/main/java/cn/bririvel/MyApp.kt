/*
 * On start, this applies the saved app language to AppCompat and creates the audio player
 * notification channel. When the base app asks for login, it logs the user out, opens the login
 * screen from the current activity and finishes the other tracked activities. It also serves as
 * Coil's image loader factory, adding video-frame decoding and a custom interceptor.
 */
package cn.bririvel

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import cn.bririvel.network.CustomImageInterceptor
import cn.bririvel.notification.AudioPlayerNotification
import cn.bririvel.ui.activity.LoginActivity
import cn.bririvel.util.SpHelper
import cn.bririvel.util.UIHelper
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.VideoFrameDecoder
import com.jh352160.basic.BaseApp
import com.jh352160.basic.util.BaseUserHelper

class MyApp : BaseApp(), ImageLoaderFactory {

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(SpHelper.getAppLanguage()))
        AudioPlayerNotification.createNotificationChannel(this)
    }

    override fun gotoLoginActivity() {
        BaseUserHelper.logout()
        UIHelper.gotoLoginActivity(currentActivity!!)
        // Filtering by type keeps every login screen open, including the one just started.
        activityList
            .filter { it !is LoginActivity }
            .forEach { it.finish() }
    }

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(context).components {
            add(VideoFrameDecoder.Factory())
            add(CustomImageInterceptor())
        }.build()
    }

}
