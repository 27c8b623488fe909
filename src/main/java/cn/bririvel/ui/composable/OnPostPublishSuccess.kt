/*
 * Asks the paging helper for one reload of the post list after a post is published.
 */
package cn.bririvel.ui.composable

import cn.bririvel.ui.viewmodel.MainCommunityViewModel

/**
 * 发布成功后，主动刷新一次。
 */
internal suspend fun onPostPublishSuccess(viewModel: MainCommunityViewModel) {
    viewModel.pageListHelper.request(true)
}
