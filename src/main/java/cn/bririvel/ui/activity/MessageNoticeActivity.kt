/*
 * Shows whether the app may post notifications: a white system bar, a title bar, then one row with
 * a bold label on the left and an open or closed status on the right, and a small gray hint below
 * it. The status comes from isNotificationEnable, which is read while Layout composes; nothing
 * here observes the setting, so the row changes only when Layout composes again.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat

import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.weight.TitleBar

import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr

/**
 * 消息通知
 */
class MessageNoticeActivity:BaseActivity() {

    @Composable
    override fun Layout() {
        //设置白色状态栏
        val systemUiController = rememberSystemUiController()
        // Status and navigation bars are both set to white to match the row background.
        systemUiController.setSystemBarsColor(
            color = Color.White
        )
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,//顶部对齐
            horizontalAlignment = Alignment.Start//左对齐
        ) {
            // Passing null for rightContent leaves the right side of the title bar empty.
            TitleBar(
                //消息通知
                getLocalStr("message_notice_activity_title"),
                rightContent = null
            )

            // Both texts sit in one 50dp box, one aligned to the start and one to the end, so they
            // share a single row.
            Box(modifier= Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(Color.White),
                contentAlignment = Alignment.TopStart){

                Text(
                    text = getLocalStr("message_activity_good_hint_1"), modifier = Modifier.align(Alignment.CenterStart).padding(16.dp),
                    color = TextBlack, fontSize = 14.sp, fontWeight = FontWeight.Bold
                )

                // isNotificationEnable is called separately for the text and the color; for
                // example, true gives the open string in TextBlack, and false gives the close
                // string in TextLightGray.
                Text(
                    text = if (isNotificationEnable()) {
                        //已开启
                        getLocalStr("message_notice_activity_open")
                    }else{
                        //关闭
                        getLocalStr("message_notice_activity_close")
                    }, modifier = Modifier.align(Alignment.CenterEnd).padding(16.dp),
                    color = if (isNotificationEnable()) {
                        TextBlack
                    }else{
                        TextLightGray
                    },
                    fontSize = 14.sp
                )

            }

            // The hint spans the full width below the row, with 16dp side padding to line up with
            // the texts above.
            Text(text = getLocalStr("message_activity_good_hint_2"),modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), color = TextLightGray, fontSize = 10.sp,fontWeight = FontWeight.Bold)


        }

    }


    /**
     * Any exception thrown while reading the setting becomes false, so an error shows as closed.
     */
    private fun isNotificationEnable() = kotlin.runCatching {
        NotificationManagerCompat.from(applicationContext)
            .areNotificationsEnabled()
    }.getOrDefault(false)



}
