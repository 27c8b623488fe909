/*
 * Suspending action that leaves plan joining to the activity's joinPlan.
 */
package cn.bririvel.ui.healthplan

class LayoutJoinPlan(private val activity: HealthPlanActivity) {
    suspend operator fun invoke() {
        activity.joinPlan()
    }
}
