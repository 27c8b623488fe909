/*
 * Hosts the app's four-tab main screen and starts background work when the view attaches. On
 * attach it starts the step-counting service, first asking for activity recognition on newer
 * Android versions, then fetches the user profile and checks for an update in sequence. Layout
 * reads the navType state to pick which page fills the area above the bottom tab bar. navType
 * changes either when a tab item is clicked or when GlobalEventHelper's tab-change event fires,
 * and that listener stays registered only while Layout is in composition.
 */
package cn.bririvel.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.network.ApiService
import cn.bririvel.service.StepService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.composable.MainCommunity
import cn.bririvel.ui.composable.MainDiscovery
import cn.bririvel.ui.composable.MainHome
import cn.bririvel.ui.composable.MainMine
import cn.bririvel.ui.dialog.CheckUpdateDialog
import cn.bririvel.util.GlobalEventHelper
import cn.bririvel.util.SpHelper
import cn.bririvel.util.UserHelper
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.launch

class MainActivity:BaseActivity() {


    override fun afterViewAttach(savedInstanceState: Bundle?) {


        // From API 29, ACTIVITY_RECOGNITION is a runtime permission, so the service starts only
        // after it is granted; on older versions it starts directly.
        if(Build.VERSION.SDK_INT>=29){
            // A fresh random key registers a one-off launcher that is launched right away; the
            // callback receives a map from each requested permission to whether it was granted.
            activityResultRegistry.register(
                UUID.randomUUID().toString(),
                ActivityResultContracts.RequestMultiplePermissions()
            ) {
                // Collects only the denied entries, so an empty map means every requested
                // permission was granted.
                val failPermission = mutableMapOf<String, Boolean>()
                it.forEach { (key, value) ->
                    //记录未通过的权限
                    if (value.not()) {
                        failPermission[key] = value
                    }
                }
                //所有权限都同意
                if (failPermission.isEmpty()) {
                    //启动计步的服务
                    startService(Intent(this, StepService::class.java))
                }

            }.launch(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION))
        }else {
            //启动计步的服务
            startService(Intent(this, StepService::class.java))
        }

        // Both calls suspend in order, so the update check begins only after the user info request
        // has finished.
        mainScope.launch {
            //获取用户信息
            getUserInfo()

            //检查更新
            checkUpdate()
        }
    }

    /**
     * Awaits the request; a null result is skipped, otherwise its data is stored through
     * UserHelper.
     */
    private suspend fun getUserInfo(){
        RetrofitHelper.requestAsync(call = {create(ApiService::class.java).getMyUserInfo()}).await().apply {
            if(this!=null){
                UserHelper.saveUserInfo(data)
            }
        }
    }

    /**
     * A compulsory version takes precedence. If the installed version is below it, the dialog is
     * shown with true as its second argument and the method returns, so the remind check never
     * runs. Otherwise a remind dialog may appear.
     */
    private suspend fun checkUpdate(){
        RetrofitHelper.requestAsync(call = {create(ApiService::class.java).checkUpdate()}).await().apply {
            if(this!=null){
                // Stops quietly if the response has no data or no vivo entry.
                val checkUpdateB = data?:return

                val updateInfo = checkUpdateB.vivo?:return

                updateInfo.compulsionVersion?.apply {
                    if(this.isNotEmpty()){
                        if(checkNeedUpdate(this)){
                            CheckUpdateDialog(updateInfo, true, false).show(this@MainActivity)
                            return
                        }
                    }
                }

                updateInfo.remindVersion?.apply {
                    if(this.isNotEmpty()){
                        if(checkNeedUpdate(this)){
                            //今日可以提醒
                            val format = SimpleDateFormat("yyyyMMdd")
                            // Formatting both timestamps as yyyyMMdd compares calendar days, not
                            // elapsed time. A stored time from earlier today gives the same eight
                            // digits, so the dialog is skipped; on a new day the time is saved
                            // before showing, which limits the remind dialog to once a day.
                            if(format.format(SpHelper.getUpdateDialogShowTime())!=format.format(Date())){
                                SpHelper.setUpdateDialogShowTime(System.currentTimeMillis())
                                CheckUpdateDialog(updateInfo, false, false).show(this@MainActivity)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Compares dotted versions segment by segment as integers, walking the installed version's
     * segments and treating a missing target segment as 0. For installed 1.2.3 and target 1.3,
     * index 0 gives 1 vs 1 (equal, continue) and index 1 gives 2 vs 3, so it returns true. Equal
     * versions fall through to false.
     */
    private fun checkNeedUpdate(targetVersion: String):Boolean{
        val targetVersionToList = targetVersion.split(".")

        packageManager.getPackageInfo(packageName, 0).versionName.split(".").forEachIndexed { index, s ->
            val currentV = s.toInt()
            val targetV = targetVersionToList.getOrNull(index)?.toInt() ?: 0
            if(currentV<targetV){
                return true
            }
            if(currentV>targetV){
                return false
            }
        }

        return false
    }

    /**
     * Shared by Layout and TabItem; because it is Compose state, assigning it recomposes both the
     * page area and the tab highlights.
     */
    val navType = mutableStateOf(NavType.HOME)

    @Composable
    override fun Layout() {
        // Makes the status and navigation bars transparent with dark icons so content shows behind
        // them.
        rememberSystemUiController().run {
            setSystemBarsColor(
                color = Color.Transparent,
                darkIcons = true
            )
        }

        //设置状态栏半透明
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // The constant key runs this effect once per entry into composition. The listener maps
        // indices 0 to 3 onto the four tabs and any other value to HOME. It is removed on dispose
        // so that no listener from a disposed composition remains subscribed to the event.
        DisposableEffect(true){
            val listener = fun (propertyName: Int) {
                navType.value = when(propertyName){
                    0-> NavType.HOME
                    1->NavType.DISCOVER
                    2->NavType.COMMUNITY
                    3->NavType.MINE
                    else->NavType.HOME
                }
            }

            GlobalEventHelper.changeMainActivityTabEvent.add(listener)

            onDispose {
                GlobalEventHelper.changeMainActivityTabEvent.remove(listener)
            }
        }

        // Providing null removes the overscroll effect for all scrollable content below.
        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
            Column(Modifier
                .fillMaxSize()
                .background(Color.White)) {
                // weight(1f) gives the page all height left after the tab bar takes its natural
                // size.
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(), contentAlignment = Alignment.TopStart){
                    when(navType.value){
                        NavType.HOME->MainHome()
                        NavType.DISCOVER->MainDiscovery()
                        NavType.COMMUNITY->MainCommunity()
                        NavType.MINE->MainMine()
                    }
                }

                Tab()
            }
        }
    }
    /**
     * Draws a 1dp translucent divider above a row of four equal-width tab items.
     */
    @Composable
    private fun Tab(){
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Color.Black.copy(alpha = 0.1f)))
        Row(Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically){
            TabItem(R.drawable.ic_main_tab_home_normal, R.drawable.ic_main_tab_home_select, getLocalStr("main_activity_home"),NavType.HOME)
            TabItem(R.drawable.ic_main_tab_discover_normal, R.drawable.ic_main_tab_discover_select, getLocalStr("main_activity_discover"), NavType.DISCOVER)
            TabItem(R.drawable.ic_main_tab_community_normal, R.drawable.ic_main_tab_community_select, getLocalStr("main_activity_community"),NavType.COMMUNITY)
            TabItem(R.drawable.ic_main_tab_mine_normal, R.drawable.ic_main_tab_mine_select, getLocalStr("main_activity_mine"),NavType.MINE)
        }
    }
    /**
     * Requires RowScope for weight(1f). An item counts as selected when navType equals its type,
     * which switches both its icon and its text colour; a click sets navType to this item's type.
     */
    @Composable
    private fun RowScope.TabItem(normalRes:Int,selectRes:Int,text:String,type:NavType){
        val isSelect = navType.value==type
        Column(modifier = Modifier.weight(1f).setClick {
            navType.value = type
        },horizontalAlignment = Alignment.CenterHorizontally){
            BasicImage(painter = painterResource(id = if(isSelect) selectRes else normalRes), modifier = Modifier.size(22.dp))
            Text(text=text,modifier = Modifier.padding(top = 5.dp), color = if(isSelect) ColorPrimary else TextLightGray, fontSize = 12.sp)
        }
    }
    /**
     * Declaration order matches the indices used by the tab-change listener: HOME 0, DISCOVER 1,
     * COMMUNITY 2, MINE 3.
     */
    enum class NavType{
        HOME,DISCOVER,COMMUNITY,MINE
    }


}
