/*
 * Holds an immutable, serializable id, name and media URLs; it is not a data class, so equals
 * compares references.
 */
package cn.bririvel.bean

import java.io.Serializable

class WhiteNoiseB(
    val id: String? = null,
    val name: String? = null,
    val videoUrl: String? = null,
    val audioUrl: String? = null
) : Serializable
