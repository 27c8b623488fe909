/*
 * Requests the same four home sections, then the rank list for the selected tab.
 */
package cn.bririvel.ui.composable

import cn.bririvel.ui.viewmodel.MainHomeViewModel

/** 依次拉取文化墙、公告、轮播、活动及当前排行 Tab 的数据。 */
suspend fun loadMainHomeData(viewModel: MainHomeViewModel) {
    viewModel.getCultureWall()
    viewModel.getHomeNotice()
    viewModel.getBanner()
    viewModel.getActivityList()
    // Only tab values 0, 1 and 2 request a rank list; any other value requests none.
    when (viewModel.selectRankTab.value) {
        0 -> viewModel.getGroupWalkRank()
        1 -> viewModel.getDailyStepRank()
        2 -> viewModel.getMonthlyScoreRank()
    }
}
