/*
 * Titled description whose content entries pair a string with any value.
 */
package cn.bririvel.bean

class BreathTradingDescB(
    val title: String,
    val contentList: ArrayList<Pair<String, Any>>
)
