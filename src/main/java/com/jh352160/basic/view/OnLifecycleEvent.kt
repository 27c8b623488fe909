package com.jh352160.basic.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 生命周期事件
 * //使用示例：
 *  OnLifecycleEvent { event ->
 *                 when (event) {
 *                     Lifecycle.Event.ON_RESUME -> {
 *                         Log.e("LifecyclePlugin", "onResume")
 *                     }
 *                     Lifecycle.Event.ON_PAUSE -> {
 *                         Log.e("LifecyclePlugin", "onPause")
 *                     }
 *                     Lifecycle.Event.ON_STOP -> {
 *                         Log.e("LifecyclePlugin", "onStop")
 *                     }
 *                 }
 *             }
 */
@Composable
fun OnLifecycleEvent(onEvent: (Lifecycle.Event) -> Unit) {
    // Safely update the current lambdas when a new one is provided
    val eventHandler = rememberUpdatedState(onEvent)
    // Wrapped in state so the effect below can key on the current owner; a new owner disposes the
    // old observer and registers on the new lifecycle.
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)

    // If `lifecycleOwner` changes, dispose and reset the effect
    DisposableEffect(lifecycleOwner.value) {
        // Captured once per effect, so onDispose removes the observer from the same lifecycle it
        // was added to.
        val lifecycle = lifecycleOwner.value.lifecycle

        // Create an observer
        val traceLifecycle = object : LifecycleEventObserver {
            override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
                // Reads the latest lambda through the state, so a new onEvent applies without
                // re-registering the observer.
                eventHandler.value(event)
            }
        }

        // Add the observer to the lifecycle
        lifecycle.addObserver(traceLifecycle)

        // When the effect leaves the Composition, remove the observer
        onDispose {
            // Without this the observer would outlive the composition and keep calling the
            // handler.
            lifecycle.removeObserver(traceLifecycle)
        }
    }
}
