// Stand-in for the push SDK's PushManager (SDK start-up); called members only.
package com.igexin.sdk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import java.util.UUID

/**
 * Starts the app's push services: every service declared in the app's manifest that extends
 * [PushService] is started, and every one that extends [GTIntentService] is sent this install's
 * client id (made once and kept in the app's preferences) and the process id. No network is used.
 */
class PushManager private constructor() {

    fun initialize(context: Context) {
        val app = context.applicationContext ?: context
        val clientId = clientId(app)
        for (cls in declaredServices(app)) {
            when {
                PushService::class.java.isAssignableFrom(cls) -> app.startService(Intent(app, cls))
                GTIntentService::class.java.isAssignableFrom(cls) -> {
                    app.startService(Intent(app, cls).setAction(GTIntentService.ACTION_CLIENT_ID)
                        .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId))
                    app.startService(Intent(app, cls).setAction(GTIntentService.ACTION_SERVICE_PID)
                        .putExtra(GTIntentService.EXTRA_PID, Process.myPid()))
                }
            }
        }
    }

    private fun declaredServices(context: Context): List<Class<*>> {
        val infos = try {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SERVICES).services
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return emptyList()
        return infos.mapNotNull { info ->
            try { Class.forName(info.name, false, context.classLoader) } catch (e: ClassNotFoundException) { null }
        }
    }

    private fun clientId(context: Context): String {
        val prefs = context.getSharedPreferences("push_manager", Context.MODE_PRIVATE)
        return prefs.getString("client_id", null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("client_id", it).apply() }
    }

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance(): PushManager = instance
    }
}
