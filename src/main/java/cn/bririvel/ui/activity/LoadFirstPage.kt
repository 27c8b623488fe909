/*
 * Suspends while the view model's page list helper runs request(true).
 */
package cn.bririvel.ui.activity

import cn.bririvel.ui.viewmodel.ChallengeListViewModel

internal suspend fun loadFirstPage(viewModel: ChallengeListViewModel) {
    viewModel.pageListHelper.request(true)
}
