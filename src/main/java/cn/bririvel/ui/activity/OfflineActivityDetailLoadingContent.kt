/*
 * Fills the whole enclosing Box with the shared default loading view; it takes no parameters, so
 * every caller looks alike.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jh352160.basic.view.DefaultLoadingContent

@Composable
fun BoxScope.OfflineActivityDetailLoadingContent() {
    DefaultLoadingContent(Modifier.fillMaxSize())
}
