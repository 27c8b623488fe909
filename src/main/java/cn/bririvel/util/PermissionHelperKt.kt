/*
 * Requests the activity-recognition permission at runtime. When it is granted, the step-counting
 * service starts and an optional suspend callback runs in the activity's lifecycle scope. Each
 * call registers a launcher under a fresh random key, and the launcher removes itself once the
 * result arrives.
 */
@file:JvmName("PermissionHelperKt")

package cn.bririvel.util

import android.Manifest
import android.content.Intent
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import cn.bririvel.service.StepService
import kotlinx.coroutines.launch
import java.util.UUID

fun ComponentActivity.stepPermissionRequest(nextStep: (suspend () -> Unit)? = null) {
    // Below Android 10 nothing happens, so neither the service nor nextStep runs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Declared before it is assigned so the callback can reference it and unregister it.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activityResultRegistry.register(
            UUID.randomUUID().toString(),
            ActivityResultContracts.RequestMultiplePermissions(),
            ActivityResultCallback {
                launcher.unregister()
                // 判断权限是否通过
                val filter = it.filterValues { value -> !value }
                // filter 为空说明所有权限通过
                if (filter.isEmpty()) {
                    startService(Intent(this, StepService::class.java))
                    lifecycleScope.launch {
                        nextStep?.invoke()
                    }
                }
            })
        launcher.launch(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION))
    }
}
