/*
 * Back action that closes the activity by calling its finish.
 */
package cn.bririvel.ui.healthplan

class TopContentBackAction(private val activity: HealthPlanActivity) {
    operator fun invoke() {
        activity.finish()
    }
}
