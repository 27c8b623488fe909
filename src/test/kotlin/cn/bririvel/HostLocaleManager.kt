package cn.bririvel

import android.app.LocaleManager
import android.os.LocaleList
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocaleManager

/**
 * The host's per-app language, as Android applies it: the locales that the app sets (AppCompatDelegate
 * .setApplicationLocales) become its configuration's, so that screens opened afterwards read their
 * resources in that language. Robolectric's own LocaleManager only keeps them.
 */
@Implements(LocaleManager::class, minSdk = 33)
class HostLocaleManager : ShadowLocaleManager() {
    @Implementation
    override fun setApplicationLocales(packageName: String, locales: LocaleList) {
        super.setApplicationLocales(packageName, locales)
        if (!locales.isEmpty) RuntimeEnvironment.setQualifiers("+" + locales[0].toLanguageTag())
    }
}
