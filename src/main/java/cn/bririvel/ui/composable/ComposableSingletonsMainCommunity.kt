/*
 * Keeps two reusable composable lambdas in one object: a spacer for lazy list items and a loading
 * view for boxes.
 */
package cn.bririvel.ui.composable

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jh352160.basic.view.DefaultLoadingContent

/* compiled from: MainCommunity.kt */
internal object `ComposableSingletons$MainCommunityKt` {

    /**
     * Declared as an internal var, so code in the same module can swap this item body; as written
     * it adds a 20 dp vertical gap.
     */
    internal var lambda_1: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.Companion.height(20.dp))
    }

    /**
     * Runs in a BoxScope, and fillMaxSize stretches the loading content over the whole enclosing
     * box.
     */
    internal var lambda_2: @Composable BoxScope.() -> Unit = {
        DefaultLoadingContent(
            modifier = Modifier.fillMaxSize(),
        )
    }
}
