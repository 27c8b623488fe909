/*
 * Composable that exposes the latest event of a Lifecycle as Compose State, holding ON_ANY until
 * the first event arrives. The observer is keyed to this lifecycle and removed on dispose, so
 * leaving composition or switching to another lifecycle unregisters it.
 */
package com.jh352160.basic.composable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

@Composable
fun Lifecycle.observeAsState(): State<Lifecycle.Event> {
    val state: MutableState<Lifecycle.Event> =
        remember { mutableStateOf(Lifecycle.Event.ON_ANY) }
    // 使用DisposableEffect管理资源 dispose
    DisposableEffect(this) {
        val observer = LifecycleEventObserver { _, event -> state.value = event }
        addObserver(observer)
        onDispose { removeObserver(observer) }
    }
    return state
}
