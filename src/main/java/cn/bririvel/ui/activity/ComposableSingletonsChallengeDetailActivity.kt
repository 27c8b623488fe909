/*
 * Holds two shared composable lambdas: a 20dp vertical gap for lazy list rows and a loading view
 * filling its surrounding box.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jh352160.basic.view.DefaultLoadingContent

/**
 * Being vals of an object, both lambdas are built once and reused; their receivers limit lambda-1
 * to lazy list items and lambda-2 to Box content.
 */
object ComposableSingletonsChallengeDetailActivity {

    // Spacer list item
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(20.dp))
    }

    // Loading state content
    internal val `lambda-2`: @Composable BoxScope.() -> Unit = {
        DefaultLoadingContent(Modifier.fillMaxSize())
    }
}
