/*
 * Four states that a list's load-more footer switches between.
 */
package com.jh352160.basic.view.refreshlayout

/**
 * 列表底部加载更多的状态
 */
enum class LoadMoreState {
    IDLE, LOADING, NO_MORE, HIDE
}
