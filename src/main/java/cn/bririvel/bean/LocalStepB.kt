package cn.bririvel.bean

/**
 * 本地存储步数模型
 * @param totalStep 累计总步数
 * @param todayStep 今日步数
 * @param timestamp 存储时间戳
 */
class LocalStepB(
    val totalStep: Int,
    val todayStep: Int,
    val timestamp: Long
)
