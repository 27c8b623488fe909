/*
 * Clears focus without forcing it, then submits the comment in sequence.
 */
package cn.bririvel.ui.activity

import androidx.compose.ui.focus.FocusManager

internal suspend fun PostDetailActivity.submitCommentAndClearFocus(focusManager: FocusManager) {
    focusManager.clearFocus(force = false)
    submitComment()
}
