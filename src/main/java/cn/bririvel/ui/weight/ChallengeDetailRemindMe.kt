/*
 * A suspend wrapper that only runs the given suspending callback, so it must be called from a
 * coroutine.
 */
package cn.bririvel.ui.weight

internal suspend fun challengeDetailRemindMe(onRemindMe: suspend () -> Unit) {
    onRemindMe()
}
