/*
 * Passes a post like to the view model, together with the context as the activity it takes.
 */
package cn.bririvel.ui.composable

import android.content.Context

import cn.bririvel.bean.PostListB
import cn.bririvel.ui.viewmodel.MainCommunityViewModel

import com.jh352160.basic.base.BaseActivity

/**
 * 点赞事件直接委托给 ViewModel。
 */
internal suspend fun likePostFromItem(
    viewModel: MainCommunityViewModel,
    context: Context,
    item: PostListB
) {
    // The cast throws ClassCastException when the context is not a BaseActivity.
    viewModel.likePost(context as BaseActivity, item)
}
