package com.jh352160.basic.view

/**
 * Which of four views a content area shows at a given time.
 */
enum class ContentState {
    CONTENT, //正常显示内容
    LOADING, //加载中，分为首次加载，和非初次的普通loading
    ERROR,   //网络错误
    EMPTY,   //数据为空
}
