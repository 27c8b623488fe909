/*
 * Builds the pager view model for one consultation category from that category's coach type.
 */
package cn.bririvel.ui.activity

import androidx.lifecycle.viewmodel.CreationExtras

import cn.bririvel.bean.HealthConsultationCategoryB
import cn.bririvel.ui.activity.HealthConsultationActivity.HealthConsultationPagerViewModel

class CoachPagerViewModelInitializer(
    private val item: HealthConsultationCategoryB
) :
    (CreationExtras) -> HealthConsultationPagerViewModel {
    override fun invoke(extras: CreationExtras): HealthConsultationPagerViewModel {
        // A null coach type becomes an empty string, and the creation extras are not used.
        return HealthConsultationPagerViewModel(item.coachTypeEnum.orEmpty())
    }
}
