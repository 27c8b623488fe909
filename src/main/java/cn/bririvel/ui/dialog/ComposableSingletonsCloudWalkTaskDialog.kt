/*
 * Holds two composable lambdas, each created once in this object and drawn inside a BoxScope.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cn.bririvel.R
import cn.bririvel.ui.weight.DefaultEmptyLayout
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.view.DefaultLoadingContent

// Loading and empty placeholders for the cloud walk task list
internal object ComposableSingletonsCloudWalkTaskDialog {
    /**
     * Shows the default loading content, stretched to fill the box.
     */
    val `lambda-1`: @Composable BoxScope.() -> Unit = {
        DefaultLoadingContent(Modifier.fillMaxSize())
    }

    /**
     * Shows the empty-list drawable, with the text looked up by the cloud_walk_task_dialog_empty
     * key.
     */
    val `lambda-2`: @Composable BoxScope.() -> Unit = {
        DefaultEmptyLayout(
            R.drawable.ic_challenge_list_empty,
            getLocalStr("cloud_walk_task_dialog_empty")
        )
    }
}
