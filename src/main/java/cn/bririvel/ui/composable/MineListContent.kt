/*
 * Builds the mine screen as one lazy-list item: a gray page with a gradient band behind a column
 * of user info, today's run, the features and a logout button. The class is itself a function on
 * LazyListScope, so a list content lambda can take an instance directly.
 */
package cn.bririvel.ui.composable

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.ui.dialog.ConfirmDialog
import cn.bririvel.ui.viewmodel.MainMineViewModel
import cn.bririvel.util.UserHelper
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick

/**
 * Holds the view model that the sections receive, and a context that must be a BaseActivity once
 * the logout button is clicked.
 */
class MineListContent(
    private val viewModel: MainMineViewModel,
    private val context: Context
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Everything goes into a single item, so the whole page is composed and scrolled as one
        // unit rather than section by section.
        listScope.item {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFF7F7F7)),
                contentAlignment = Alignment.TopStart
            ) {
                // Because it is drawn first inside the Box, this band sits behind the Column. Its
                // 426dp gradient fades into the same gray as the Box background, so it leaves no
                // visible edge.
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(426.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                listOf(
                                    Color(0xFFFFD6CE),
                                    Color(0xFFF7F7F7)
                                )
                            )
                        )
                )

                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The sections stack top to bottom in this order, and the first two receive
                    // the view model.
                    UserInfoContent(viewModel)
                    TodayRunContent(viewModel)
                    FeatureAllContent()
                    // Padding comes first, so the 16dp margin stays outside the white rounded
                    // background. wrapContentSize comes last and centers the text in the
                    // full-width, 48dp-high box.
                    Text(
                        text = getLocalStr("main_mine_logout"),
                        modifier = Modifier
                            .padding(16.dp)
                            .fillMaxWidth()
                            .height(48.dp)
                            .setClick {
                                // Ask for confirmation before logging out
                                val dialog = ConfirmDialog(getLocalStr("main_mine_logout_hint"),
                                    getLocalStr("main_mine_logout_hint_content"),
                                    onConfirm = {
                                        UserHelper.logout(context)
                                    })
                                // The cast throws ClassCastException if the context is not a
                                // BaseActivity. Here, logout runs only through the dialog's
                                // onConfirm callback.
                                dialog.show(context as BaseActivity)
                            }
                            .background(Color.White, RoundedCornerShape(12.dp))
                            .wrapContentSize(Alignment.Center),
                        color = ColorPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // A white 90dp tail closes the column below the logout button.
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(90.dp)
                            .background(Color.White)
                    )
                }
            }
        }
    }
}
