/*
 * Asks the view model for culture wall, notice, banner and activity data, in that order.
 */
package cn.bririvel.ui.composable

import cn.bririvel.ui.viewmodel.MainHomeViewModel

/** 首页首次进入：依次拉取首页四路默认数据（文化墙、公告、轮播、活动列表）。 */
suspend fun loadHomeEffect(viewModel: MainHomeViewModel) {
    viewModel.getCultureWall()
    viewModel.getHomeNotice()
    viewModel.getBanner()
    viewModel.getActivityList()
}
