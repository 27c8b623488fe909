package cn.bririvel.ui.composable

/** 默认 contentType：读取对应项，但始终返回 null。 */
fun activityItemContentType(items: List<Any?>): (Int) -> Any? = { i ->
    items[i]
    null
}
