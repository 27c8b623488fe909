/*
 * Flips the activity's self-anonymous flag by passing the negated current value to
 * changeSelfAnonymous.
 */
package cn.bririvel.ui.activity

class RankListSelfAnonymousToggle(private val activity: RankListActivity) {
    suspend operator fun invoke() {
        val newAnonymous = !activity.isSelfAnonymous.value
        activity.changeSelfAnonymous(newAnonymous)
    }
}
