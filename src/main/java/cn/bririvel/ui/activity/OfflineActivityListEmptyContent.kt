/*
 * Shows the shared empty layout with the ic_challenge_list_empty drawable and a localized message
 * looked up by its string key.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import cn.bririvel.R
import cn.bririvel.ui.weight.DefaultEmptyLayout
import com.jh352160.basic.ktx.getLocalStr

@Composable
fun BoxScope.OfflineActivityListEmptyContent() {
    DefaultEmptyLayout(R.drawable.ic_challenge_list_empty, getLocalStr("offline_activity_list_activity_empty"))
}
