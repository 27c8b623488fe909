/*
 * Picks which composable slot to draw inside a Box from the ContentState held in a State, and
 * falls back to the content slot when the slot for the current state is null. Reading the State
 * during composition makes a state change recompose the layout and swap the slot.
 * DefaultLoadingContent is a ready-made loading view: a 20 dp image that spins endlessly in the
 * centre of its own Box.
 */
package com.jh352160.basic.view

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jh352160.basic.R

/**
 * 基于内容状态的布局
 *
 * @param modifier 应用于此组合布局的修饰符
 * @param state 内容状态的 State 对象
 * @param content 内容正常时的 @Composable
 * @param loading 加载时的 @Composable
 * @param error 错误时的 @Composable
 * @param empty 空内容时的 @Composable
 */
@Composable
fun ContentStateLayout(
    modifier: Modifier = Modifier,
    state: State<ContentState>,
    content: (@Composable BoxScope.() -> Unit)? = null,
    loading: (@Composable BoxScope.() -> Unit)? = null,
    error: (@Composable BoxScope.() -> Unit)? = null,
    empty: (@Composable BoxScope.() -> Unit)? = null
) {

    // This Box is the BoxScope receiver handed to every slot through invoke(this), so slots can
    // use align and similar scope modifiers.
    Box(modifier = modifier) {

        // Reading state.value here subscribes this composable to the State, so assigning a new
        // ContentState redraws with the matching slot.
        when (state.value) {

            // If content is null, nothing is drawn, but the Box still takes the size its modifier
            // gives it.
            ContentState.CONTENT -> {

                // 内容正常时，展示内容
                content?.invoke(this)
            }

            ContentState.LOADING -> {

                // 加载时，如果没有指定 LOADING 内容，则默认展示内容
                if (loading == null) {
                    // When both loading and content are null, this branch leaves the Box empty.
                    content?.invoke(this)
                } else {
                    loading.invoke(this)
                }
            }

            ContentState.ERROR -> {

                // 错误时，如果没有指定 ERROR 内容，则默认展示内容
                if (error == null) {
                    // As with LOADING, an absent error slot shows the normal content rather than
                    // nothing.
                    content?.invoke(this)
                } else {
                    error.invoke(this)
                }
            }

            ContentState.EMPTY -> {

                // 空状态时，优先展示指定的 EMPTY 内容
                val emptyContent = empty ?: content
                emptyContent?.invoke(this)
            }

            else -> {}
        }
    }
}

/**
 * 默认的 loading 画面
 */
@Composable
fun BoxScope.DefaultLoadingContent(
    modifier: Modifier = Modifier.fillMaxSize()
) {
    // The default fillMaxSize modifier makes the centred image sit in the middle of the whole
    // available area.
    Box(modifier = modifier) {

        // 定义动画过渡对象
        val transition = rememberInfiniteTransition()

        // 定义无限重复的动画，角度由 0f 到 360f 进行动画
        val angle by transition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                // 配置动画，动画时长为 1 秒，无延迟，使用线性缓和
                animation = tween(durationMillis = 1000, easing = LinearEasing),
            )
        )

        // The angle rises linearly, for example reaching 90 degrees at 250 ms. Each cycle restarts
        // at 0 degrees, which looks the same as 360, so the spin shows no jump.
        Image(
            painter = painterResource(id = R.drawable.base_loading_circle), contentDescription = "",
            modifier = Modifier
                .size(20.dp) // 设置图像大小
                .rotate(angle) // 应用旋转动画
                .align(Alignment.Center) // 对齐到布局中心
        )
    }
}
