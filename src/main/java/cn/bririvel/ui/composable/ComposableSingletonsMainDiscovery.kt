/*
 * Holds one reusable lazy-list item body that draws a light grey band across the full item width.
 */
package cn.bririvel.ui.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/* compiled from: MainDiscovery.kt */
internal object `ComposableSingletons$MainDiscoveryKt` {

    /**
     * The padding comes before the height and background, so the item is 28 dp tall: 20 dp of
     * blank space above an 8 dp grey band.
     */
    internal var lambda_1: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = 20.dp,
                )
                .height(8.dp)
                .background(
                    color = Color(0xFFF7F7F7),
                ),
        )
    }
}
