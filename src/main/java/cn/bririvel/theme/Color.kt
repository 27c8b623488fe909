package cn.bririvel.theme

import androidx.compose.ui.graphics.Color

/**
 * description: 颜色管理
 */
val TextBlack = Color(0xFF333333)   // 字体颜色
/**
 * Format is 0xAARRGGBB; the leading FF makes each colour fully opaque.
 */
val TextLine = Color(0xFFF7F7F7)    // 分割线颜色
val TextGray = Color(0xFF666666)    // 灰色
val TextLightGray = Color(0xFF999999)   // 淡灰色
val TextWhite = Color(0xFFFFFFFF)   // 白色

val ColorPrimary = Color(0xFFFF5733)
val moduleTitle = Color(0xFFB3B3B3)   // 模块标题、未填写提示
