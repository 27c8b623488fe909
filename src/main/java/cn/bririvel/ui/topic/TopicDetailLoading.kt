/*
 * Fills the enclosing Box with the shared default loading content; the BoxScope receiver means it
 * can only be called inside Box content.
 */
package cn.bririvel.ui.topic

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jh352160.basic.view.DefaultLoadingContent

@Composable
fun BoxScope.TopicDetailLoading() {
    DefaultLoadingContent(
        Modifier.fillMaxSize(),
    )
}
