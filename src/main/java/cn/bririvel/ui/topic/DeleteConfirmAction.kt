/*
 * Shows a confirmation dialog and, from the dialog's callback, launches a coroutine on the given
 * scope that asks TopicDetailActivity to delete the post. Both the callback and show() cast
 * context to BaseActivity, so any other Context throws ClassCastException.
 */
package cn.bririvel.ui.topic

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import cn.bririvel.bean.PostListB
import cn.bririvel.ui.dialog.ConfirmDialog

import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteConfirmAction(private val context: Context, private val scope: CoroutineScope, private val activity: TopicDetailActivity, private val item: PostListB) :
  () -> Unit {
  override fun invoke() {
    ConfirmDialog(
      getLocalStr("topic_detail_activity_hint"),
      getLocalStr("topic_detail_activity_hint_content")
    ) {
      scope.launch {
        activity.deletePost(context as BaseActivity, item)
      }
    }.show(context as BaseActivity as AppCompatActivity)
  }
}
