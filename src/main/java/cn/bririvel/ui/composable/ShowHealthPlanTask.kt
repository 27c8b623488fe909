/*
 * Opens the health plan task dialog for one activity item.
 */
package cn.bririvel.ui.composable

import android.content.Context

import cn.bririvel.bean.HomeActivityListB
import cn.bririvel.ui.dialog.HealthPlanTaskDialog

import com.jh352160.basic.base.BaseActivity

suspend fun showHealthPlanTask(context: Context, item: HomeActivityListB.ActivityListItemB) {
    // Any Context that is not a BaseActivity makes this cast throw ClassCastException.
    val activity = context as BaseActivity
    // A null activityId is passed to the dialog as an empty string.
    HealthPlanTaskDialog.show(activity, item.activityId.orEmpty())
}
