/*
 * Suspending callback that runs the create-group activity's confirm step.
 */
package cn.bririvel.ui.activity

internal class CreateGroupConfirmAction(private val activity: CreateGroupActivity) {
    suspend operator fun invoke() {
        activity.confirm()
    }
}
