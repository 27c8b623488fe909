package cn.bririvel.bean

import java.io.Serializable

/**
 * Every property is a non-null val, so each constructor argument must be supplied.
 */
class MoodB(
    val level: String,          // 心情等级
    val str:String,             //表情描述
    val imageUrl: String,       // 表情图片URL
    val index: String,          // 表情等级标识
    val defaultHint: String,    // 默认填写提示
    val color: Long            //心情颜色
): Serializable
