/*
 * Suspending callback that reloads the activity's post list as a refresh.
 */
package cn.bririvel.ui.topic

internal class PostPublishSuccessRefresh(private val activity: TopicDetailActivity) {
  suspend operator fun invoke() {
    activity.pageListHelper.request(isRefresh = true)
  }
}
