/*
 * Draws the shared default loading view across the full size of the enclosing Box, with no
 * parameters to vary.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jh352160.basic.view.DefaultLoadingContent

@Composable
fun BoxScope.OfflineActivityListLoadingContent() {
    DefaultLoadingContent(Modifier.fillMaxSize())
}
