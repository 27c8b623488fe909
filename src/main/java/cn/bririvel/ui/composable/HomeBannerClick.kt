/*
 * Builds a banner click callback that passes context and the clicked item to bannerDispatchJump.
 */
package cn.bririvel.ui.composable

import android.content.Context

import cn.bririvel.bean.HomeBannerB
import cn.bririvel.ui.viewmodel.MainHomeViewModel

fun homeBannerClick(
    viewModel: MainHomeViewModel,
    context: Context,
    item: HomeBannerB,
): () -> Unit = { viewModel.bannerDispatchJump(context, item) }
