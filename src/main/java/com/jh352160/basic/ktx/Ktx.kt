/*
 * Android and Compose helpers: long centered toasts, a time gate that tells a first click from a
 * repeat, and Compose click modifiers with no press indication (one debounced through Compose
 * state and a LaunchedEffect). Also Gson JSON request bodies for OkHttp, localized string lookup
 * with optional format arguments, dp-to-pixel conversion and clipboard copy. Each @JvmName
 * function gives a plain top-level form of an extension.
 */
package com.jh352160.basic.ktx

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo
import com.google.gson.Gson
import com.jh352160.basic.util.LanguageConfig
import kotlinx.coroutines.delay
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun Context.toast(str: String) {
    val toast = Toast.makeText(this, str, Toast.LENGTH_LONG)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}

@JvmName("toastIn")
fun toast(context: Context, str: String) = context.toast(str)

/**
 * Shared by every doubleClick call regardless of receiver, so clicks from different callers within
 * the window count as a double click.
 */
private var clickTime: Long = 0

fun Any.doubleClick(firstClick: () -> Unit = {}, doubleClick: () -> Unit, delay: Long = 2000) {
    val now = System.currentTimeMillis()
    // With delay 2000: a click at 0 runs firstClick and stamps the time, and a click at 1500 runs
    // doubleClick. The stamp is not renewed on a double click, so a click at 1800 is also a double
    // click, while one at 2500 starts over.
    if (now - clickTime > delay) {
        // 首次点击
        firstClick()
        clickTime = System.currentTimeMillis()
    } else {
        // 双击
        doubleClick()
    }
}

fun Modifier.setClick(onClick: () -> Unit): Modifier {
    return composed(
        inspectorInfo = debugInspectorInfo {
            name = "clickable"
            properties["onClick"] = onClick
        }) {
        // Remembered so the same source survives recomposition.
        val interactionSource = remember { MutableInteractionSource() }
        Modifier.clickable(
            onClick = onClick,
            interactionSource = interactionSource,
            indication = null
        )
    }
}
@JvmName("setClickOn")
fun setClick(modifier: Modifier, onClick: () -> Unit): Modifier = modifier.setClick(onClick)
fun Modifier.setDebouncedClick(
    delay: Long = 1000,
    onClick: () -> Unit
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "clickable"
        properties["onClick"] = onClick
    }
) {
    var isClickable by remember { mutableStateOf(true) }
    // 点击后在 delay 毫秒内不再响应
    LaunchedEffect(isClickable) {
        if (!isClickable) {
            delay(delay)
            isClickable = true
        }
    }
    val interactionSource = remember { MutableInteractionSource() }
    Modifier.clickable(
        onClick = {
            if (isClickable) {
                isClickable = false
                onClick()
            }
        },
        interactionSource = interactionSource,
        indication = null
    )
}

/**
 * 直接转json
 */
fun Any.toRequestBody(): RequestBody {
    // 将实体类转换为json字符串
    val jsonString = Gson().toJson(this).toString()
    val requestBody =
        jsonString.toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
    return requestBody
}

@JvmName("toRequestBodyOf")
fun toRequestBody(any: Any): RequestBody = any.toRequestBody()

@JvmName("localStrOf")
fun String.getLocalStr(vararg args: String): String = getLocalStr(key = this, args = *args)

fun getLocalStr(key: String, vararg args: String): String {
    // Without arguments the text is returned unformatted, so a literal % needs no escaping.
    return if (args.isEmpty()) {
        LanguageConfig.getStr(key)
    } else {
        String.format(LanguageConfig.getStr(key), *args)
    }
}

fun dip2px(context: Context, dpValue: Float): Int {
    // Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at density
    // 2.75 gives 27.5 + 0.5 = 28 px.
    return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}

@JvmName("dip2pxIn")
fun Context.dip2px(dpValue: Float): Int = dip2px(this, dpValue)

/**
 * 复制文本到剪贴板，完成后回调
 */
fun Context.copyContent(content: String, onCopied: () -> Unit = {}) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(null, content))
    onCopied()
}
