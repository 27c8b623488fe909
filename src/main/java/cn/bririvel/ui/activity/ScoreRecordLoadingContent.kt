/*
 * Puts the shared default loading view across the enclosing Box's full size, offering callers no
 * way to customize it.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jh352160.basic.view.DefaultLoadingContent

@Composable
fun BoxScope.ScoreRecordLoadingContent() {
    DefaultLoadingContent(Modifier.fillMaxSize())
}
