/*
 * Adds a fixed 20 dp vertical gap; as a LazyItemScope extension it can only be called inside a
 * lazy list item.
 */
package cn.bririvel.ui.topic

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.TopicDetailSpacer() {
    Spacer(modifier = Modifier.height(20.dp))
}
