/*
 * Opens the rank screen for ended challenges, otherwise the detail screen.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.ChallengeListB
import cn.bririvel.util.UIHelper

fun ChallengeListActivity.onListItemClick(model: ChallengeListB) {
    // A null activityId is passed on as an empty string.
    if (model.dateStatus == "end") {
        //结束的活动跳转挑战结果页面
        UIHelper.gotoChallengeRankActivity(this, model.activityId ?: "")
    } else {
        //跳转挑战详情页面
        UIHelper.gotoChallengeDetailActivity(this, model.activityId ?: "")
    }
}
