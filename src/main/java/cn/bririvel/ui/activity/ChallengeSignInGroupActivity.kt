/*
 * Shows the teams of one challenge and lets the user join, leave or create one. The challenge id
 * is read from the intent before the layout loads. The team list is fetched again on every resume
 * and stored in Compose state. That state drives both the loading/empty/content switch and the
 * per-team buttons. Joining or leaving goes through groupAction, which posts the request and then
 * reloads the list so the buttons match the server.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.ChallengeSignInGroupListB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.ui.dialog.ConfirmDialog
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.UIHelper
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import kotlinx.coroutines.launch

/**
 * 打卡任务报名页 小组列表
 */
class ChallengeSignInGroupActivity:BaseActivity() {


    //view状态
    private val contentState = mutableStateOf(ContentState.LOADING)

    //挑战赛id
    var activityId = ""

    //小组数据bean
    internal val groupData = mutableStateOf<ChallengeSignInGroupListB?>(null)

    //额外属性解析等 在布局结构Layout加载之前调用
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty string, so later requests are still sent, with an empty
        // id.
        activityId = intent.getStringExtra("activityId")?:""
    }


    override fun onResume() {
        super.onResume()
        // Reloading on every resume means that returning from the create-group screen shows the
        // new team without extra wiring.
        mainScope.launch(){
            getGroupData()
        }

    }
    /**
     * State changes only when the awaited result is non-null; otherwise contentState keeps its old
     * value, so a failed first load stays on LOADING.
     */
    private suspend fun getGroupData(){
        RetrofitHelper.requestAsync({
            create(ApiService::class.java).getChallengeSignInGroupList(activityId)
        }).await()?.also {
            groupData.value = it.data
            // Both a null and an empty teams list give EMPTY; for example, teams = [] shows the
            // empty slot, which renders nothing here.
            if (groupData.value?.teams.isNullOrEmpty()){
                contentState.value = ContentState.EMPTY
            }else{
                contentState.value = ContentState.CONTENT
            }
        }
    }
     suspend fun groupAction(item: ChallengeSignInGroupListB.TeamItem,isJoin:Boolean){
        // Joining is refused while the user already has a currentTeam; leaving is never blocked by
        // this check.
        if (isJoin && groupData.value?.currentTeam!=null) {
                toast(getLocalStr("challenge_sign_in_group_activity_hint"))
            return
        }

        RetrofitHelper.requestAsync({
            // isDeleted is the inverse of isJoin, so a join sends false and an exit sends true
            // alongside the matching endpoint.
            var map= mutableMapOf(
                "activityId" to activityId,
                "teamId" to item.teamId,
                "isDeleted" to !isJoin,
            )
            map.toRequestBody().let {
               if (isJoin){
                  // A null teamId becomes an empty path segment, while the body map still carries
                  // the null value.
                  create(ApiService::class.java).joinChallengeTeam(item.teamId?:"",it)
               }else{
                   create(ApiService::class.java).exitChallengeTeam(item.teamId?:"",it)
               }
            }
        }, activity = this@ChallengeSignInGroupActivity).await()?.also {
            toast(if (isJoin) getLocalStr("challenge_sign_in_group_activty_success") else getLocalStr("challenge_sign_in_group_activty_fail"))
            // The reload runs inside the same coroutine after the toast, so the refreshed list
            // arrives after the success message.
            getGroupData()
        }

    }

     @Composable
     override fun Layout() {
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(Color.White, true)
        Column(Modifier.fillMaxSize().background(Color.White)) {
            TitleBar(title = getLocalStr("challenge_sign_group_activity"))
            ContentStateLayout(modifier = Modifier
                .fillMaxWidth()
                .weight(1f), state = contentState, content = {
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    Content()
                }

            }, loading = {
                CircularProgressIndicator(color = ColorPrimary)
            }, empty = {
            })
             // The create button appears only when ttype is exactly "individual" or "free"; a null
             // groupData hides it. It sits outside ContentStateLayout, so it also shows while the
             // list is loading or empty.
             if (groupData.value?.teamLimit?.team?.ttype == "individual"||groupData.value?.teamLimit?.team?.ttype == "free") {
                 BottomBtn()
             }


        }
    }

     @Composable
     fun Content(){
        LazyColumn( Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            val teams = groupData.value?.teams ?: emptyList()
            // Each row gets its index plus the whole list and this activity, so the row content
            // can read other entries and reach activity members.
            items(teams.size) { with(ItemContent(teams, this@ChallengeSignInGroupActivity)) { invoke(it) } }
        }
    }

     //列表项操作按钮
    @Composable
    fun ListBtn(item: ChallengeSignInGroupListB.TeamItem, s: String?) {
        val modifier = Modifier.padding(top = 4.dp).size(width = 80.dp, height = 28.dp)
        val btnModifier: Modifier
        val text: String
        val textColor: Color
        // Branch order matters: a joined team always gets the exit button, even when it is full.
        if (item.joined) {
            btnModifier = modifier.border(1.dp,ColorPrimary, RoundedCornerShape(50)).setClick(){
                // Leaving asks for confirmation first; joining in the last branch starts the
                // request immediately.
                ConfirmDialog(
                    content = getLocalStr("challenge_sign_in_group_activty_hint"),
                    title =getLocalStr("challenge_sign_in_group_activty_hint_title"),
                    onConfirm = {
                        mainScope.launch {
                            groupAction(item, false)
                        }
                    }
                ).show(this)
            }
            text = getLocalStr("challenge_sign_in_group_activty_hint_exit")
            textColor = ColorPrimary
        } else if (item.joinedCnt == s) {
            btnModifier=modifier.background(Color(0xFFC5C5C5), RoundedCornerShape(50))
            text = getLocalStr("challenge_sign_in_group_activty_fill")
            textColor = Color.White
        }else if (item.joinMode=="invite"&& !item.joined&&item.joinedCnt!=s){
            btnModifier=modifier.background(Color(0xFFC5C5C5), RoundedCornerShape(50))
            text = getLocalStr("challenge_sign_in_group_activity_not_public")
            textColor = Color.White
        }else{
            // Only this branch can start a join; the full and invite-only branches have no click
            // handler.
            btnModifier = modifier.background(ColorPrimary, RoundedCornerShape(50)).setClick(){
                mainScope.launch {
                    groupAction(item, true)
                }
            }
            text = getLocalStr("challenge_sign_in_group_activty_join");
            textColor = Color.White;
        }
        Box(btnModifier) {
            Text(
                text = text, modifier = Modifier
                    .align(Alignment.Center),
                color = textColor,
                fontSize = 12.sp
            )
        }
   }

     @Composable
     private fun BottomBtn() {
        Box( Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
            Box( Modifier.fillMaxWidth().height(48.dp).background(ColorPrimary, RoundedCornerShape(50)).setClick(){
                // This repeats the join guard, so a user who is already in a team cannot open the
                // create screen.
                if (groupData.value?.currentTeam!=null){
                    toast(getLocalStr("challenge_sign_in_group_activity_hint_1"))
                }else{
                    UIHelper.gotoCreateGroupActivity(this@ChallengeSignInGroupActivity,activityId = activityId)
                }
            }) {
                Text(text = getLocalStr("challenge_sign_in_group_activty_create"), color = Color.White, fontSize = 14.sp,
                 modifier=Modifier.align(alignment = Alignment.Center))
            }
        }
    }

}
