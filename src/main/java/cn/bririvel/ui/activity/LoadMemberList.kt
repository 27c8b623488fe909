/*
 * Suspends until the given pager view model's getMemberList call returns.
 */
package cn.bririvel.ui.activity

import cn.bririvel.ui.activity.HealthConsultationActivity.HealthConsultationPagerViewModel

suspend fun loadMemberList(viewModel: HealthConsultationPagerViewModel){
    viewModel.getMemberList()
}
