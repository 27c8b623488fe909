/*
 * Shows a localized label for the detail's join mode, in small light grey text.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.CloudWalkDetailB
import cn.bririvel.theme.TextLightGray
import com.jh352160.basic.ktx.getLocalStr

@Composable
internal fun JoinModeLabel(detail: CloudWalkDetailB?) {
    // "team" maps to the group string key, unlike the sign-in callbacks, which treat every mode
    // except "person" alike. Here "privacy" gets its own label, and any other value or a null
    // detail gives empty text.
    val text = when (detail?.joinMode) {
        "person" -> getLocalStr("cloud_walk_detail_activity_type_person")
        "privacy" -> getLocalStr("cloud_walk_detail_activity_type_privacy")
        "team" -> getLocalStr("cloud_walk_detail_activity_type_group")
        else -> ""
    }

    Text(
        text = text,
        modifier = Modifier.padding(start = 6.dp),
        color = TextLightGray,
        fontSize = 12.sp,
    )
}
