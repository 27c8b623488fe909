/*
 * Compose disposal handle that passes the held refresh callback to remove on the shared
 * refreshPostListEvent when its effect is disposed.
 */
package cn.bririvel.ui.topic

import androidx.compose.runtime.DisposableEffectResult

import cn.bririvel.util.GlobalEventHelper

internal class DisposeRefreshListener(private val onPostPublishSuccess: suspend () -> Unit) :
  DisposableEffectResult {
  override fun dispose() {
    GlobalEventHelper.refreshPostListEvent.remove(onPostPublishSuccess)
  }
}
