/*
 * A no-argument callback that, when invoked, marks one member as selected by writing it into the
 * view model's selectMember value.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.HealthConsultationMemberB
import cn.bririvel.ui.activity.HealthConsultationActivity.HealthConsultationPagerViewModel

class MemberSelectAction(
    private val viewModel: HealthConsultationPagerViewModel,
    private val member: HealthConsultationMemberB
) : () -> Unit {
    override fun invoke() {
        viewModel.selectMember.value = member
    }
}
