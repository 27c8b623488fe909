/*
 * Builds two pill-shaped text buttons: a filled primary one that can be greyed out by an observed
 * enabled state, and an outlined secondary one. Each chains height and shape, attaches the click
 * through setDebouncedClick, then centres the label.
 */
package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.bririvel.theme.ColorPrimary

import com.jh352160.basic.ktx.setDebouncedClick

//主按钮
@Composable
fun PrimaryBtn(modifier: Modifier = Modifier,text:String,
               fontSize: TextUnit = 14.sp,
               backgroundColor: Color = ColorPrimary,height: Dp=48.dp,isEnable: State<Boolean>? =null,onDisableClick : ()->Unit = {},onClick :()->Unit){
    // RoundedCornerShape(50) means 50 percent of the shorter side, so at the default 48 dp height
    // the corners are 24 dp and the ends are fully round. A null isEnable counts as enabled.
    var modifier1 = modifier
        .height(height)
        .background(if(isEnable==null || isEnable.value) backgroundColor else Color(0xFFD5D5D5), RoundedCornerShape(50))
    // The enabled check runs again at click time, so a click after the state turns false goes to
    // onDisableClick.
    Text(text = text, modifier = modifier1.setDebouncedClick(onClick = {if(isEnable==null || isEnable.value) onClick() else onDisableClick()}).wrapContentSize(Alignment.Center), color = Color.White, fontSize = fontSize)
}

//次级按钮，带边框
@Composable
fun SubPrimaryBtn(modifier: Modifier = Modifier,text:String,
                  fontSize: TextUnit = 14.sp,
                  color: Color = ColorPrimary,
                  height: Dp =28.dp,
                  onClick :()->Unit) {
    // Only the border and the label take the colour, and with no background the parent shows
    // through.
    var modifier1 = modifier
        .height(height)
        .border(1.dp, color, RoundedCornerShape(50))
    Text(text = text, modifier = modifier1.setDebouncedClick(onClick = { onClick() }).wrapContentSize(Alignment.Center), color = color, fontSize = fontSize)
}
