/*
 * Draws one city chip inside a row of the city selector grid, picked by index from the given city
 * pairs. A pair's first value is compared with the first value of the activity's selectCity to
 * decide whether the chip is highlighted. Tapping the chip writes that pair into selectCity and
 * then hides the selector through showCitySelector, so both values are state shared with the
 * activity.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import com.jh352160.basic.ktx.setClick

/**
 * @Description 城市选择网格中的单个城市项，点击后选中该城市并关闭选择器
 */
internal class CitySelectorCityRow(
    private val citys: ArrayList<Pair<String, String>>,
    private val activity: OfflineActivityListActivity
) {
    /**
     * This is declared as a RowScope extension so that weight(1f) can split the row evenly, which
     * means it can only be called inside a Row; i must be a valid index into citys.
     */
    @Composable
    operator fun RowScope.invoke(i: Int) {
        val pair = citys[i]
        // Matching uses only the first value, so two pairs with the same first value would both
        // appear selected.
        Text(
            text = pair.second,
            color = if (activity.selectCity.value.first == pair.first) Color.White else TextBlack,
            modifier = Modifier
                .weight(1f)
                .height(36.dp)
                .background(
                    if (activity.selectCity.value.first == pair.first) ColorPrimary else Color(0xFFF7F7F7),
                    RoundedCornerShape(50)
                )
                .setClick(remember(activity, pair) {
                    {
                        // The selection is stored before the selector is closed, so the chosen
                        // city is already set when the selector leaves the screen.
                        activity.selectCity.value = pair
                        activity.showCitySelector.value = false
                    }
                })
                .wrapContentHeight(Alignment.CenterVertically),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}
