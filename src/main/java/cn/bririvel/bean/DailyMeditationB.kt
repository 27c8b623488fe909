package cn.bririvel.bean

import java.io.Serializable

/**
 * 每日冥想音频
 */
class DailyMeditationB(
    val title: String,
    val listCoverUrl: String,
    val bigCoverUrl: String,
    val audioUrl: String,
    val audioId: String,
    val lang: String = "cn"
) : Serializable
