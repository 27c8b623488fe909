/*
 * Asks the paging helper to reload the post list, then refreshes the new-notice count.
 */
package cn.bririvel.ui.composable

import cn.bririvel.ui.viewmodel.MainCommunityViewModel

/**
 * 刷新动作通过 helper 重新请求列表，并刷新消息数。
 */
internal suspend fun refreshMainCommunity(viewModel: MainCommunityViewModel) {
    viewModel.pageListHelper.request(true, true)
    viewModel.getNewNoticeCount()
}
