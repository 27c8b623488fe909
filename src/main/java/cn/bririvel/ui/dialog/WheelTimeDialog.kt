/*
 * Shows a bottom sheet where the user picks a year, month and day on three wheels, then hands the
 * picked date string back through onSelect. Layout draws a cancel/confirm row above
 * DateSelectorWheel. That composable's view factory builds the three wheel views, wraps them in a
 * WheelTime stored in the wheelTime field, and seeds it from initValue or from the current date.
 * The confirm handler reads that shared field, so it only sees a selection once the factory has
 * run.
 */
package cn.bririvel.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.WheelTime
import com.contrarywind.view.WheelView
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BottomUpComposeDialog
import java.util.Calendar
import java.util.Date

class WheelTimeDialog(val initValue: String?, val onSelect: (String) -> Unit) :
    BottomUpComposeDialog() {

    /**
     * Assigned only inside the AndroidView factory. Until then it stays null, and confirm reports
     * an empty string.
     */
    private var wheelTime: WheelTime? = null

    @Composable
    override fun Layout() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color.White, shape = RoundedCornerShape(
                        topStart = 20.dp,
                        topEnd = 20.dp
                    )
                )
                .padding(20.dp)
        ) {
            Box(modifier = Modifier.fillMaxWidth()) {
                Text(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .setClick {
                            dismiss()
                        },
                    text = getLocalStr("wheel_time_dialog_cancel"),
                    color = TextLightGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .setClick {
                            // The callback runs before dismiss. A missing wheelTime yields ""
                            // rather than skipping the callback.
                            onSelect(wheelTime?.time ?: "")
                            dismiss()
                        },
                    text = getLocalStr("wheel_time_dialog_confirm"),
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            DateSelectorWheel(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp))
        }
    }

    @Composable
    private fun DateSelectorWheel(modifier: Modifier) {
        // The factory runs when the view is first created, not on every recomposition. So
        // initValue seeds the wheels only once, and later recompositions keep the user's
        // scrolling.
        AndroidView(modifier = modifier, factory = { context ->
            LinearLayout(context).apply {
                this.layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                val v1 = createDateWheelView(context)
                addView(v1)
                val v2 = createDateWheelView(context)
                addView(v2)
                val v3 = createDateWheelView(context)
                addView(v3)
                wheelTime = WheelTime(v1, v2, v3)
                val cal = Calendar.getInstance()
                // A null or blank initValue leaves the calendar at now, so the wheels open on
                // today.
                if (!initValue.isNullOrBlank()) {
                    // The trimmed text must match WheelTime.dateFormat, because that format parses
                    // it.
                    cal.time = Date(WheelTime.dateFormat.parse(initValue.trim()).time)
                }
                // Calendar.MONTH is zero-based and is passed unchanged, so March arrives as 2.
                wheelTime?.setPicker(
                    cal[Calendar.YEAR],
                    cal[Calendar.MONTH],
                    cal[Calendar.DAY_OF_MONTH]
                )
                // Opaque ARGB colours: one for the centred (selected) row, and the next line sets
                // one for the rows around it.
                wheelTime?.setTextColorCenter(0xFF2A2A2A.toInt())
                wheelTime?.setTextColorOut(0xFFA8A8A8.toInt())
            }
        })
    }

    private fun createDateWheelView(context: Context): WheelView {
        val v1 = WheelView(context)
        // A width of 0 with weight 1 gives each of the three wheels an equal third of the row
        // width.
        val lp1 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        v1.layoutParams = lp1
        // With cyclic off, scrolling stops at the first and last items instead of wrapping around.
        v1.setCyclic(false)
        return v1
    }
}
