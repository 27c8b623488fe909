/*
 * A bottom sheet with two linked wheel pickers: the left wheel lists the first element of each
 * pair in datas, and the right wheel lists the strings paired with the left choice. Each wheel is
 * a WheelView hosted through AndroidView, and its factory stores the view in a state holder so the
 * confirm handler can read currentItem later. Scrolling the left wheel writes selectIndex1, which
 * RightWheel reads to pick its list. Confirm passes both chosen strings to onSelect and dismisses,
 * while cancel only dismisses.
 */
package cn.bririvel.ui.dialog

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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

/**
 * datas gives the left labels in order, each with its own right list; initValue is matched against
 * those left labels only.
 */
class WheelLinkSelectDialog(
    val datas: List<Pair<String, List<String>>>,
    val initValue: String? = null,
    val onSelect: (String, String) -> Unit
): BottomUpComposeDialog() {
    /**
     * Filled by the factory in DateSelectorWheel once the view exists and null until then, which
     * is why the confirm handler falls back to index 0.
     */
    private val wheelView1 = mutableStateOf<WheelView?>(null)
    private val wheelView2 = mutableStateOf<WheelView?>(null)
    /**
     * indexOfFirst returns -1 when no label equals initValue, or when initValue is null, and
     * coerceAtLeast turns that into 0, so the right wheel starts on the first group's list.
     */
    private val selectIndex1 = mutableStateOf(datas.indexOfFirst { it.first == initValue }.coerceAtLeast(0))
    private val selectIndex2 = mutableStateOf(0)

    @Composable
    override fun Layout() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color.White,
                    RoundedCornerShape(
                        topStart = 20.dp,
                        topEnd = 20.dp
                    )
                )
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = getLocalStr("wheel_link_select_dialog_cancel"),
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .setClick { dismiss() },
                    color = TextLightGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = getLocalStr("wheel_link_select_dialog_confirm"),
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .setClick {
                            // Example: with datas = [("A", ["a1","a2"]), ("B", ["b1"])], the left
                            // wheel on 1 and the right wheel on 0, cityData is ("B", ["b1"]) and
                            // onSelect receives ("B", "b1").
                            val cityData = datas[wheelView1.value?.currentItem ?: 0]
                            onSelect(cityData.first, cityData.second[wheelView2.value?.currentItem ?: 0])
                            dismiss()
                        },
                    color = TextBlack,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                LeftWheel()
                RightWheel()
            }
        }
    }

    @Composable
    private fun RowScope.LeftWheel() {
        Box(
            modifier = Modifier
                .weight(1F),
            contentAlignment = Alignment.TopStart
        ) {
            DateSelectorWheel(datas.map { it.first }, initValue, wheelView1) {
                selectIndex1.value = it
            }
        }
    }

    @Composable
    private fun RowScope.RightWheel() {
        Box(
            modifier = Modifier
                .weight(1F),
            contentAlignment = Alignment.TopStart
        ) {
            // Reading selectIndex1 here ties this wheel to the left one: a new left index
            // recomposes it with that group's list, and null as initVal makes it start at item 0.
            DateSelectorWheel(datas[selectIndex1.value].second, null, wheelView2) {
                selectIndex2.value = it
            }
        }
    }

    /**
     * 选择滚轮
     * @param dataList 滚轮数据
     * @param initVal 初始值
     * @param state 读取当前WheelView对象
     * @param onItemSelect 滚轮选择事件
     */
    @Composable
    private fun DateSelectorWheel(dataList: List<String>, initVal: String?, state: MutableState<WheelView?>, onItemSelect: ((Int) -> Unit)? = null) {
        // factory runs once per view: it sets the fixed styling, stores the view in state and
        // forwards each selected index to onItemSelect. update runs after creation and on later
        // recompositions. It replaces the adapter with dataList and sets currentItem from the
        // position of initVal, or to 0 when initVal is null, so the right wheel returns to its
        // first item whenever its list changes.
        AndroidView(
            factory = {
                WheelView(it).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    setCyclic(false)
                    setTextColorCenter(0xFF2A2A2A.toInt())
                    setTextColorOut(0xFFA8A8A8.toInt())
                    state.value = this
                    setOnItemSelectedListener {
                        onItemSelect?.invoke(it)
                    }
                }
            },
            update = {
                it.adapter = ArrayWheelAdapter(dataList)
                it.currentItem = initVal?.let { dataList.indexOf(it) }?: 0
            }
        )
    }
}
