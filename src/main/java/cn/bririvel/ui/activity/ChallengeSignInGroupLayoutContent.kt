/*
 * Lets the activity's Content composable be called through this object's composable invoke
 * operator.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.Composable

class ChallengeSignInGroupLayoutContent(private val activity: ChallengeSignInGroupActivity) {
    @Composable
    operator fun invoke() { activity.Content() }
}
