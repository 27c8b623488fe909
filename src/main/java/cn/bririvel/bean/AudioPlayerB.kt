/*
 * Serializable audio track data: title, cover URL, audio URL and id.
 */
package cn.bririvel.bean

import java.io.Serializable

class AudioPlayerB(
    val title: String,
    val coverUrl: String,
    val audioUrl: String,
    val audioId: String
) : Serializable
