package cn.bririvel.ui.activity

/**
 * Suspends while the given activity runs its own submit.
 */
internal suspend fun submitFromButton(activity: ChallengeAddActivity) {
    activity.submit()
}
