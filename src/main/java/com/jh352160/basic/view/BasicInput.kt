/*
 * Draws text inputs that show a hint over an empty field and filter each edit before storing it.
 * All three composables work the same way. The caller owns the text in a MutableState, and the Box
 * shows the hint while that state is empty. BasicTextField reports every edit to onValueChange,
 * which writes to the state only if the edit passes the filters, so a rejected edit leaves the old
 * text on screen. Focus changes are copied into the optional isFocus state, and the variants
 * differ only in their filter: optional indent trimming, digits only, or a toast on rejection.
 */
package com.jh352160.basic.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.sp
import com.jh352160.basic.util.ToastUtil
import kotlin.text.trimIndent

/**
 * 用于显示提示文字的输入框
 * 输入框类型继承 BasicTextField 的 KeyboardOptions 等常用设置，添加了 maxLength：输入最大长度（默认最大值）和 trimIndent：是否忽略缩进（默认 false） 两个自定义参数
 */
@Composable
fun BasicInput(
    str: MutableState<String>,
    hint: CharSequence,
    hintColor: Color = Color.Black.copy(0.25f),                                                     // hint 文字颜色
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,                                     // 键盘配置
    keyboardActions: KeyboardActions = KeyboardActions.Default,                                     // 键盘回车配置
    visualTransformation: VisualTransformation = VisualTransformation.None,                         // 输入样式
    textStyle: TextStyle = TextStyle(color = Color.Black, fontSize = 16.sp),                        // 输入文字样式
    isFocus: MutableState<Boolean>? = null,                                                         // 是否获取焦点状态
    maxLength: Int = Int.MAX_VALUE,                                                                 // 输入最大限制
    singleLine: Boolean = false,                                                                    // 是否单行
    trimIndent: Boolean = false,                                                                    // 是否忽略缩进
    cursorBrush: Brush = SolidColor(Color.Black),                                                   // 光标颜色
    checkInput: (String) -> Boolean = { true },                                                     // 输入检查
    inputModifier: Modifier = Modifier,                                                             // 输入框样式（默认 Modifier）
    modifier: Modifier = Modifier                                                                   // 整体样式（默认 Modifier）
) {
    // 包装一层 Box 用于处理 hint 文字
    Box(modifier = modifier.height(IntrinsicSize.Min), contentAlignment = Alignment.TopStart) {

        // 文字为空时显示 hint 文字
        if (str.value.isEmpty()) {
            // Only String and AnnotatedString hints are drawn, so any other CharSequence shows no
            // hint. The hint is placed before the text field in the Box, so it is drawn underneath
            // the field and the cursor sits over its first character.
            if (hint is String) Text(text = hint, modifier = Modifier.fillMaxWidth(), style = textStyle.copy(color = hintColor))
            else if (hint is AnnotatedString) Text(text = hint, modifier = Modifier.fillMaxWidth(), style = textStyle.copy(color = hintColor))
        }

        // The && check short-circuits, so checkInput runs only for text within maxLength. The
        // length is measured on the raw edit, before any trimming.
        BasicTextField(
            value = str.value,
            onValueChange = {
                if (it.length <= maxLength && checkInput(it)) {
                    // String.trimIndent runs on the whole text at every edit. It removes the
                    // smallest common indent of the non-blank lines and drops a blank first or
                    // last line. For example, "  a\n  b" is stored as "a\nb" and "a\n" as "a".
                    // Typing only spaces stores an empty string, so the hint stays visible.
                    if (trimIndent.not()) str.value = it
                    else str.value = it.trimIndent()
                }
            },
            modifier = inputModifier.fillMaxWidth()
                .onFocusChanged { isFocus?.value = it.isFocused },
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            visualTransformation = visualTransformation,
            cursorBrush = cursorBrush
        )
    }
}

/**
 * Uses the same layout as BasicInput but accepts only digits and has no trimIndent option. Its
 * outer Box has no IntrinsicSize.Min height, so the input's fillMaxHeight takes whatever height
 * bounds the caller's modifier passes down.
 */
@Composable
fun BasicInputWithPhoneLimit(
    str: MutableState<String>,
    hint: CharSequence,
    hintColor: Color = Color.Black.copy(0.25f),                                                     // hint 文字颜色
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,                                     // 键盘配置
    keyboardActions: KeyboardActions = KeyboardActions.Default,                                     // 键盘回车配置
    visualTransformation: VisualTransformation = VisualTransformation.None,                         // 输入样式
    textStyle: TextStyle = TextStyle(color = Color.Black, fontSize = 16.sp),                        // 输入文字样式
    isFocus: MutableState<Boolean>? = null,                                                         // 是否获取焦点状态
    maxLength: Int = Int.MAX_VALUE,                                                                 // 输入最大限制
    singleLine: Boolean = false,                                                                    // 是否单行
    cursorBrush: Brush = SolidColor(Color.Black),                                                   // 光标颜色
    checkInput: (String) -> Boolean = { true },                                                     // 输入检查
    inputModifier: Modifier = Modifier,                                                             // 输入框样式（默认 Modifier）
    modifier: Modifier = Modifier                                                                   // 整体样式（默认 Modifier）
) {
    // remember keeps one compiled Regex for this composable instance, so it is not rebuilt on each
    // recomposition. On the JVM, \d matches only ASCII 0 to 9, so "138" passes while "13 8", "+86"
    // and "1-3" fail.
    val regex: Regex = remember { Regex("^\\d+\$") }
    // 包装一层 Box 用于处理 hint 文字
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {

        // 文字为空时显示 hint 文字
        if (str.value.isEmpty()) {
            // The same hint rule applies here: only String and AnnotatedString are shown.
            if (hint is String) Text(text = hint, modifier = Modifier.fillMaxWidth(), style = textStyle.copy(color = hintColor))
            else if (hint is AnnotatedString) Text(text = hint, modifier = Modifier.fillMaxWidth(), style = textStyle.copy(color = hintColor))
        }

        // Empty text is allowed as a separate case because ^\d+$ needs at least one digit, and
        // without it the last digit could never be deleted. The checks run left to right, so
        // checkInput only ever sees digit strings no longer than maxLength. With maxLength 11,
        // "13800000000" is accepted and a twelfth digit is dropped.
        BasicTextField(
            value = str.value,
            onValueChange = {
                // 只接受空文字或纯数字
                if ((it.isEmpty() || regex.matches(it)) && it.length <= maxLength && checkInput(it)) {
                    // The new text is stored only when it also fits maxLength and passes
                    // checkInput.
                    str.value = it
                }
            },
            modifier = inputModifier
                .fillMaxWidth()
                .fillMaxHeight()
                .onFocusChanged { isFocus?.value = it.isFocused },
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            visualTransformation = visualTransformation,
            cursorBrush = cursorBrush
        )
    }
}

/**
 * Uses the same layout as BasicInput without trimming, but every rejected edit also raises a toast
 * carrying toastMsg.
 */
@Composable
fun BasicInputWithInMutableToast(
    str: MutableState<String>,
    hint: CharSequence,
    hintColor: Color = Color.Black.copy(0.25f),                                                     // hint 文字颜色
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,                                     // 键盘配置
    keyboardActions: KeyboardActions = KeyboardActions.Default,                                     // 键盘回车配置
    visualTransformation: VisualTransformation = VisualTransformation.None,                         // 输入样式
    textStyle: TextStyle = TextStyle(color = Color.Black, fontSize = 16.sp),                        // 输入文字样式
    isFocus: MutableState<Boolean>? = null,                                                         // 是否获取焦点状态
    maxLength: Int = Int.MAX_VALUE,                                                                 // 输入最大限制
    singleLine: Boolean = false,                                                                    // 是否单行
    cursorBrush: Brush = SolidColor(Color.Black),                                                   // 光标颜色
    checkInput: (String) -> Boolean = { true },                                                     // 输入检查
    toastMsg: String = "",                                                                          // 输入被拒绝时的提示
    inputModifier: Modifier = Modifier,                                                             // 输入框样式（默认 Modifier）
    modifier: Modifier = Modifier                                                                   // 整体样式（默认 Modifier）
) {
    // 包装一层 Box 用于处理 hint 文字
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {

        // 文字为空时显示 hint 文字
        if (str.value.isEmpty()) {
            if (hint is String) Text(text = hint, modifier = Modifier.fillMaxWidth(), style = textStyle.copy(color = hintColor))
            else if (hint is AnnotatedString) Text(text = hint, modifier = Modifier.fillMaxWidth(), style = textStyle.copy(color = hintColor))
        }

        // A rejection covers both an edit longer than maxLength and one that checkInput refuses,
        // and both show the same message.
        BasicTextField(
            value = str.value,
            onValueChange = {
                if (it.length <= maxLength && checkInput(it)) {
                    // Accepted text is stored exactly as typed.
                    str.value = it
                } else {
                    // The toast fires once per rejected edit while str keeps its previous value.
                    // Each further keystroke past maxLength shows it again.
                    ToastUtil.showShortCenter(toastMsg)
                }
            },
            modifier = inputModifier
                .fillMaxWidth()
                .onFocusChanged { isFocus?.value = it.isFocused },
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            visualTransformation = visualTransformation,
            cursorBrush = cursorBrush
        )
    }
}
