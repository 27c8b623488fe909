/*
 * Click handler that launches likePost for one post on the given scope, casting context to
 * BaseActivity.
 */
package cn.bririvel.ui.topic

import android.content.Context

import cn.bririvel.bean.PostListB

import com.jh352160.basic.base.BaseActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LikePostAction(private val item: PostListB, private val scope: CoroutineScope, private val activity: TopicDetailActivity, private val context: Context) :
  () -> Unit {
  override fun invoke() {
    // Posts whose thumbs-up state is already true are skipped, so no request is launched.
    if (!item.hasThumbUpState.value) {
      scope.launch {
        activity.likePost(context as BaseActivity, item)
      }
    }
  }
}
