/*
 * Shows the stations of one cloud-walk activity as a list of cards. `beforeViewAttach` stores the
 * activity id from the intent, and `afterViewAttach` starts a coroutine that fetches the map data.
 * The result goes into two Compose state holders, `mapData` and `contentState`, which `Layout`
 * reads, so the screen redraws on its own when they change. Tapping a card opens
 * `CloudWalkSiteDialog` with the whole station list and the tapped index.
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.bean.CloudWalkMapB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.CloudWalkSiteDialog
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.TitleBar
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.ContentState
import com.jh352160.basic.view.ContentStateLayout
import kotlinx.coroutines.launch

/**
 * 云走活动-站点列表
 */
class CloudWalkSiteActivity : BaseActivity() {

    /**
     * Read from the "activityId" intent extra and sent with the map request; it stays null if the
     * extra is absent.
     */
    private var activityId: String? = null
    /**
     * Starts at LOADING so `ContentStateLayout` shows its loading state until `getSiteData` sets
     * CONTENT.
     */
    private val contentState: MutableState<ContentState> = mutableStateOf(ContentState.LOADING)
    /**
     * Holds the fetched map; null before the fetch finishes and also when the response has no
     * data.
     */
    private val mapData: MutableState<CloudWalkMapB?> = mutableStateOf(null)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        activityId = intent.getStringExtra("activityId")
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            getSiteData()
        }
    }

    /**
     * Runs in `mainScope` and suspends on `await`, so both state writes happen after the response
     * arrives.
     */
    private suspend fun getSiteData() {
        // A missing `activityId` is sent as an empty string; a null response or null `data` leaves
        // `mapData` null.
        mapData.value = RetrofitHelper.requestAsync({
            it.create(ApiService::class.java).getCloudWalkMapData(activityId ?: "")
        }).await()?.data
        // Set after the request returns whatever came back, so an empty or null result shows an
        // empty list, not the loading state.
        contentState.value = ContentState.CONTENT
    }

    @Composable
    override fun Layout() {
        val systemUiController = rememberSystemUiController()
        val useDarkIcons = true
        // Called on every recomposition of `Layout`; it makes the system bars white with dark
        // icons.
        systemUiController.setSystemBarsColor(Color.White, useDarkIcons)

        Column(modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F7F7))) {
            TitleBar(title = getLocalStr("cloud_walk_site_title"))
            // Shows either the loading view or the list, depending on `contentState`.
            ContentStateLayout(Modifier.fillMaxSize(), contentState, {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)){

                    // Null `positions` become an empty list, so no cards are drawn; `index` is
                    // passed on for the dialog.
                    itemsIndexed(items = mapData.value?.positions?: emptyList()){ index, p ->
                        ListItem(p, index)
                    }
                }
            }, {})
        }
    }

    /**
     * Builds one station card: cover and texts on top, unlock info and the step condition below.
     */
    @Composable
    private fun ListItem(p: CloudWalkMapB.Position, index: Int){

        // The tap handler reads `mapData` when the tap happens, not at composition, and passes the
        // full list plus this card's index to the dialog; with no positions it passes an empty
        // `ArrayList`.
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp))
            .setClick { CloudWalkSiteDialog(mapData.value?.positions?: arrayListOf(), index).show(this@CloudWalkSiteActivity) }
            .padding(12.dp)) {

            Row(modifier = Modifier.fillMaxWidth()) {
                // A null or empty cover falls back to a fixed placeholder image.
                AsyncImage(
                    model = if(p.decoration?.cover.isNullOrEmpty()) "https://cdn.example/site_list_empty_bg.png" else p.decoration?.cover,
                    contentDescription = null,
                    modifier = Modifier
                        .size(60.dp)
                        .clip(
                            RoundedCornerShape(4.dp)
                        ))
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp)){

                    Text(text = p.title?: "",
                        color = TextBlack,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    Text(text = p.subTitle?: "",
                        modifier = Modifier.padding(top = 8.dp),
                        color = TextGray,
                        fontSize = 12.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }


            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)) {

                Row(modifier = Modifier.align(Alignment.CenterStart),
                    verticalAlignment = Alignment.CenterVertically) {
                    // A null or empty avatar list shows one placeholder avatar with a null URL and
                    // the "empty" text.
                    if(p.accountAvatars.isNullOrEmpty()){
                        AvatarView(
                            avatarUrl = null,
                            modifier = Modifier
                                .size(22.dp)
                                .clip(CircleShape)
                                .border(1.dp, Color.White, CircleShape)
                        )
                        Text(text = getLocalStr("cloud_walk_site_empty"),
                            modifier = Modifier.padding(start = 4.dp),
                            color = TextLightGray,
                            fontSize = 12.sp)
                    }else{
                        // Each 22dp avatar is shifted by index × 12dp, so neighbours overlap by
                        // 10dp; with three avatars the last starts at 24dp and the row is 46dp
                        // wide.
                        Box{
                            // 头像依次向右错开叠放
                            p.accountAvatars?.forEachIndexed { index, s ->
                                AvatarView(
                                    avatarUrl = s,
                                    modifier = Modifier
                                        .padding(start = (index * 12).dp)
                                        .size(22.dp)
                                        .clip(CircleShape)
                                        .border(1.dp, Color.White, CircleShape)
                                )
                            }
                        }
                        // The count and the localized suffix are joined with no space between
                        // them, for example 3 followed straight by the suffix.
                        Text(text = "${p.unLockCnt}${getLocalStr("cloud_walk_site_unlock_member_cnt")}",
                            modifier = Modifier.padding(start = 4.dp),
                            color = TextLightGray,
                            fontSize = 12.sp)
                    }
                }


                // The condition and the localized word are joined by one space; a null condition
                // still leaves that leading space, so 5000 gives "5000 " plus the text.
                Text(text = "${p.taskDetail?.taskLimit?.conditions ?: ""} ${getLocalStr("cloud_walk_site_unlock_step")}",
                    modifier = Modifier.align(Alignment.CenterEnd),
                    color = ColorPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold)
            }
        }
    }
}
