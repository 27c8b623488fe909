/*
 * Turns an (index, comment) key function into an index-only one by looking up items[index] first.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.PostCommentB

private class PostDetailActivityLayout111Items1(
    private val key: (Int, PostCommentB) -> Any,
    private val items: List<PostCommentB>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
