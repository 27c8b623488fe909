/*
 * Process-wide registries of nullable callbacks, one plain unsynchronised ArrayList per app event;
 * the refresh lists hold suspend functions, which need a coroutine to invoke.
 */
package cn.bririvel.util

object GlobalEventHelper {

    //切换底部导航栏事件
    val changeMainActivityTabEvent = ArrayList<((targetPosition: Int) -> Unit)?>()

    //刷新帖子列表触发
    val refreshPostListEvent = ArrayList<(suspend () -> Unit)?>()

    //刷新挑战列表触发
    val refreshChallengeListEvent = ArrayList<(suspend () -> Unit)?>()

    //刷新线下活动列表触发
    val refreshOfflineActivityListEvent = ArrayList<(suspend () -> Unit)?>()

    //刷新健康评估触发
    val refreshHealthEvaluationEvent = ArrayList<(suspend (date: String) -> Unit)?>()
}
