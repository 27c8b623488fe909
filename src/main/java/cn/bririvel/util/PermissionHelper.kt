/*
 * Holds a Compose-observable flag, initially false, for step permission state.
 */
package cn.bririvel.util

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object PermissionHelper {
    // 是否有步数权限
    val hasStepPermission: MutableState<Boolean> = mutableStateOf(false)
}
