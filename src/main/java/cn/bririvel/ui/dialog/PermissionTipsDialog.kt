/*
 * Renders a permission tip as a white, rounded card with a bold title over a smaller content line,
 * supplying the Compose content through the Layout override of BasicTopComposeDialog.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jh352160.basic.view.BasicTopComposeDialog

class PermissionTipsDialog(val title: String, val content: String) : BasicTopComposeDialog() {
    @Composable
    override fun Layout() {
        // Padding comes before height and background, so the white card sits 16dp inside the
        // available width and is itself 80dp tall; a longer title or content gets no extra height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .height(80.dp)
                .background(color = Color.White, RoundedCornerShape(4.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(title, modifier = Modifier.padding(start = 10.dp), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // Both texts share the 10dp start inset, and the top padding leaves a 10dp gap below
            // the title.
            Text(content, modifier = Modifier.padding(start = 10.dp, top = 10.dp), fontSize = 16.sp)
        }
    }
}
