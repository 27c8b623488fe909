/*
 * Pads caller-supplied lazy list content with a 16dp spacer item before and after it. Being a
 * plain function object, it can be passed wherever a LazyListScope builder lambda is expected.
 */
package cn.bririvel.ui.weight

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ReportRootLazyContent(
    private val content:LazyListScope.() -> Unit
) :  (LazyListScope) -> Unit{
    // Wraps the report content between a leading and a trailing item
    override fun invoke(scope: LazyListScope) {
        scope.item {
            Spacer(modifier = Modifier.height(16.dp))
        }
        // Items are appended in call order, so the content has to run between the two item calls
        // to be padded on both ends.
        content.invoke(scope)
        scope.item {
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
