/*
 * Shows a bottom-up dialog with one or two scrolling wheels built from string lists, and passes
 * the chosen strings to onSelect when the user confirms. Layout draws a header row with cancel and
 * confirm texts above a row of wheels. DateSelectorWheel creates each native WheelView and stores
 * it in a MutableState field, so the confirm handler can later read that wheel's currentItem. The
 * second wheel and the second value exist only when datas2 is non-null. Cancel dismisses the
 * dialog without calling onSelect.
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

class WheelSelectDialog(
    val datas: ArrayList<String>, val datas2: ArrayList<String>? = null,
    val initValue: String? = null, val initValue2: String? = null,
    val onSelect: (value: String, value2: String?) -> Unit
) :
    BottomUpComposeDialog() {
    /**
     * Holds the wheel created by DateSelectorWheel; it is null until the AndroidView factory runs,
     * and while it is null the confirm handler reads index 0.
     */
    private var wheelView1 = mutableStateOf<WheelView?>(null)
    private var wheelView2 = mutableStateOf<WheelView?>(null)

    @Composable
    override fun Layout() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color.White,
                    RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
                )
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                Text(
                    text = getLocalStr("wheel_select_dialog_cancel"),
                    modifier = Modifier.align(Alignment.CenterStart).setClick {
                        // Closes the dialog and skips onSelect, so the caller gets no callback on
                        // cancel.
                        dismiss()
                    },
                    color = TextLightGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = getLocalStr("wheel_select_dialog_confirm"),
                    modifier = Modifier.align(Alignment.CenterEnd).setClick {
                        // Uses each wheel's currentItem as an index into its own list; for
                        // example, with the first wheel on item 2 of ["a","b","c"] the first value
                        // is "c". The second value is null whenever datas2 is null, and an empty
                        // datas makes datas[0] throw.
                        onSelect(
                            datas[wheelView1.value?.currentItem ?: 0],
                            datas2?.let { datas2[wheelView2.value?.currentItem ?: 0] }
                        )
                        // onSelect runs before the dialog is dismissed.
                        dismiss()
                    },
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp, )
            ) {
                // Each wheel gets weight 1, so a single wheel fills the row and two wheels split
                // it in half.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    DateSelectorWheel(datas, initValue, wheelView1)
                }
                datas2?.let {
                    Box(
                        modifier = Modifier.weight(1f)
                    ) {
                        DateSelectorWheel(datas2, initValue2, wheelView2)
                    }
                }
            }
        }
    }

    @Composable
    private fun DateSelectorWheel(
        dataList: ArrayList<String>,
        initVal: String?,
        ref: MutableState<WheelView?>
    ) {
        // The factory lambda runs only when the view is created, and there is no update block, so
        // later changes to dataList or initVal are not applied to an existing wheel.
        AndroidView({
            WheelView(it).apply {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and the wheel's
                // own height.
                layoutParams = LinearLayout.LayoutParams(-1, -2)
                // A non-cyclic wheel stops at the first and last entries instead of wrapping
                // around.
                setCyclic(false)
                setTextColorCenter(0xFF2A2A2A.toInt())
                setTextColorOut(0xFFA8A8A8.toInt())
                adapter = ArrayWheelAdapter(dataList)
                // Starts on initVal's position in the list, so "b" in ["a","b","c"] gives item 1;
                // a null initVal gives item 0.
                currentItem = initVal?.let { dataList.indexOf(it) } ?: 0
            }.apply {
                // Keep the view so the confirm button can read its selection
                ref.value = this
            }
        })
    }
}
