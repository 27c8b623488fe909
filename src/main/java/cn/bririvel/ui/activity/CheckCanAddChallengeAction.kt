/*
 * Suspending extension that only delegates to the activity's checkCanAddChallenge.
 */
package cn.bririvel.ui.activity

suspend fun ChallengeListActivity.checkCanAddChallengeAction() {
    checkCanAddChallenge()
}
