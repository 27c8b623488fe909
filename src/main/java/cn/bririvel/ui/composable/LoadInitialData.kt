/*
 * Fetches first-round data: the new-notice count first, then the hot topic list.
 */
package cn.bririvel.ui.composable

import cn.bririvel.ui.viewmodel.MainCommunityViewModel

/**
 * 加载顶部新增消息提示和热门话题的首轮数据。
 */
private suspend fun loadInitialData(viewModel: MainCommunityViewModel) {
    viewModel.getNewNoticeCount()
    viewModel.getHotTopicList()
}
