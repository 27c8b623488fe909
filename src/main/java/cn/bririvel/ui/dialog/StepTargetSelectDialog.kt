/*
 * Shows a bottom-up dialog where the user picks a step target from a wheel of values and hands the
 * chosen string to onSelect. The value list is built once in init. Layout draws a header row with
 * cancel and confirm texts, a description line, and the wheel. The wheel is an Android WheelView
 * hosted through AndroidView, and its factory stores the view in a MutableState so the confirm
 * handler can later read the selected position.
 */
package cn.bririvel.ui.dialog

import android.widget.LinearLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BottomUpComposeDialog

class StepTargetSelectDialog(
    val initValue: String? = null, val onSelect: (String)->Unit): BottomUpComposeDialog() {
    /**
     * Stays null until the AndroidView factory below has run; the confirm handler reads it for the
     * current wheel position.
     */
    private var wheelView: MutableState<WheelView?> = mutableStateOf(null)
    private val datas = ArrayList<String>()
    init {
        // The range gives 48 entries, "3000" through "50000", so index i holds 3000 + 1000 * i.
        // For example, index 2 is "5000".
        for (i in 3000..50000 step 1000){
            datas.add(i.toString())
        }
    }

    @Composable
    override fun Layout() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color.White, RoundedCornerShape(
                        topStart = 20.dp,
                        topEnd = 20.dp
                    )
                )
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                Text(
                    getLocalStr("step_target_select_dialog_cancel"),
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .setClick {
                            // Cancel closes the dialog without calling onSelect.
                            dismiss()
                        },
                    color = TextLightGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    getLocalStr("step_target_select_dialog_confirm"),
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .setClick {
                            // currentItem indexes the same datas list the adapter shows, so the
                            // wheel position maps straight to its string. If the view was never
                            // created, this falls back to index 0, which is "3000".
                            val selected = datas[wheelView.value?.currentItem ?: 0]
                            // onSelect runs before dismiss, so the caller gets the value while the
                            // dialog is still showing.
                            onSelect(selected)
                            dismiss()
                        },
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Text(
                getLocalStr("step_target_select_dialog_desc"),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                ) {
                    // The same datas list is passed here so that wheel positions line up with the
                    // lookup in the confirm handler.
                    DateSelectorWheel(datas, initValue, wheelView)
                }
            }
        }
    }

    @Composable
    private fun DateSelectorWheel(dataList: ArrayList<String>, initVal:String?, ref: MutableState<WheelView?>) {
        // The factory lambda creates the view once, so the initial selection and the ref
        // assignment happen only at creation.
        AndroidView(
            factory = {
                WheelView(it).apply {
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    layoutParams = LinearLayout.LayoutParams(-1, -2)
                    setCyclic(false)
                    setTextColorCenter(0xFF2A2A2A.toInt()) //设置选中项文字颜色
                    setTextColorOut(0xFFA8A8A8.toInt()) //设置未选中项文字颜色
                    adapter = ArrayWheelAdapter<String>(dataList)
                    // For example, an initVal of "10000" gives index 7. A null initVal starts the
                    // wheel at the first entry.
                    currentItem = initVal?.let { dataList.indexOf(it) } ?: 0
                    // Publishes the created view so the confirm click can read its currentItem.
                    ref.value = this
                }
            }
        )
    }
}
