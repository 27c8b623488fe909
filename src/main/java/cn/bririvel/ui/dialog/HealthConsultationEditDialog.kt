/*
 * Shows a white panel with three centred, full-width text rows (edit time, edit phone, cancel),
 * separated by light grey dividers. Tapping a row runs the matching caller callback and then
 * dismisses the dialog.
 */
package cn.bririvel.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.weight.DivideLine

import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BottomUpComposeDialog

/**
 * The dialog keeps no state of its own, so what each choice actually does is decided by the three
 * callbacks the caller passes in.
 */
class HealthConsultationEditDialog(val onEditTime: () -> Unit, val onEditPhone: () -> Unit, val onCancel: () -> Unit) : BottomUpComposeDialog() {
    @Composable
    override fun Layout() {
        // Only the top two corners are rounded, by 12 dp; the bottom edge stays square.
        Column(Modifier.fillMaxWidth().background(Color.White, shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The callback runs before dismiss(), so it executes while the dialog is still
            // showing. The label comes from getLocalStr with a string key, not a literal.
            Text(text = getLocalStr("health_consultation_edit_dialog_edit_time"), modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp).setClick { onEditTime(); dismiss() }, color = TextBlack, fontSize = 16.sp, textAlign = TextAlign.Center)
            // The same divider colour is used between both pairs of rows.
            DivideLine(Color(0xFFF7F7F7))
            Text(text = getLocalStr("health_consultation_edit_dialog_edit_phone"), modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp).setClick { onEditPhone(); dismiss() }, color = TextBlack, fontSize = 16.sp, textAlign = TextAlign.Center)
            DivideLine(Color(0xFFF7F7F7))
            // Cancel follows the same order as the other rows: it calls onCancel first and then
            // dismisses.
            Text(text = getLocalStr("health_consultation_edit_dialog_cancel"), modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp).setClick { onCancel(); dismiss() }, color = TextBlack, fontSize = 16.sp, textAlign = TextAlign.Center)
        }
    }
}
