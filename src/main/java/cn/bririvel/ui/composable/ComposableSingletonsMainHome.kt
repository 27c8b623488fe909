/*
 * Keeps one reusable lazy-list item body that shows the empty activity layout.
 */
package cn.bririvel.ui.composable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/* compiled from: MainHome.kt */
internal object `ComposableSingletons$MainHomeKt` {

    internal var lambda_1: @Composable LazyItemScope.() -> Unit = {
        EmptyActivityLayout()
    }
}
