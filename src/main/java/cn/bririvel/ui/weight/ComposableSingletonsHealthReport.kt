/*
 * Holds two prebuilt lazy-list item lambdas, each emitting a Spacer 12 dp tall, so both render the
 * same gap.
 */
package cn.bririvel.ui.weight

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsHealthReport {
  internal val `lambda-1`: (@Composable LazyItemScope.() -> Unit) =
      @Composable { androidx.compose.foundation.layout.Spacer(Modifier.height(12.dp)) }

  /**
   * This lambda emits the same 12 dp spacer as lambda-1 but is a separate instance.
   */
  internal val `lambda-2`: (@Composable LazyItemScope.() -> Unit) =
      @Composable { androidx.compose.foundation.layout.Spacer(Modifier.height(12.dp)) }
}
