/*
 * Covers the whole enclosing Box with the shared default loading view; the function takes no
 * arguments at all.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jh352160.basic.view.DefaultLoadingContent

@Composable
fun BoxScope.RankListLoadingContent() {
    DefaultLoadingContent(Modifier.fillMaxSize())
}
