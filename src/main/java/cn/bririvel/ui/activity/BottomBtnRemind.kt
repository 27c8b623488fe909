/*
 * Suspending extension that simply delegates to the activity's remindMe.
 */
package cn.bririvel.ui.activity

internal suspend fun CloudWalkDetailActivity.bottomBtnRemind() {
    remindMe()
}
