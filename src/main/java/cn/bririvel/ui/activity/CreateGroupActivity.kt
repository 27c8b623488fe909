/*
 * Screen for creating a team or editing an existing one, chosen by whether a teamId extra arrived.
 * The form state lives in Compose mutable states held as fields: avatar index, uploaded custom
 * image path, name, slogan and invite flag. The composables read and write these states directly,
 * and getTeamDetail fills them before an edit. Picking a gallery file or taking a photo both end
 * in uploadFiles, which stores the uploaded path as the custom image. confirm builds one parameter
 * map from the state, sends it to createTeam or editTeam, and closes the screen when the result is
 * not null.
 */
package cn.bririvel.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.ImageSelectDialog
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.UploadHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BasicInput
import com.jh352160.basic.view.VerticalGridView
import kotlinx.coroutines.launch
import java.util.UUID

class CreateGroupActivity : BaseActivity() {

    /**
     * Both are read once from the intent in beforeViewAttach, and a missing extra becomes an empty
     * string; an empty teamId means create mode and also skips the detail fetch.
     */
    private var activityId: String = ""
    private var teamId: String = ""

    /**
     * Preset icon paths are sent as-is in the decoration icon field, and their order defines grid
     * positions 0 to 8; a stored icon that matches none of them is treated as custom.
     */
    private val groupAvatarList = arrayListOf(
        "351871134879619/469493813875967/6b6cd96be9388b9fa25c7bc686ef6bc5.png",
        "351871134879619/469493813875967/2666810d0aec4f9d33a23dd3dc4e24fa.png",
        "351871134879619/469493813875967/aab8451890006ad85c19505b56bde102.png",
        "351871134879619/469493813875967/72cbe722c68e4a2ab28848e87f636e4d.png",
        "351871134879619/469493813875967/4c9a24ea0f4ca35de96c353985276d2c.png",
        "351871134879619/469493813875967/9c95be66c7f4c7eb1b29fcb68679419a.png",
        "351871134879619/469493813875967/09778799d8c88023fda25daf21452771.png",
        "351871134879619/469493813875967/12644c04522a7c99b4ec2ac16a220a4a.png",
        "351871134879619/469493813875967/09d1d1c5befa6c67bd996d85f20ead2d.png",
    )
    /**
     * Null until the user picks a cell, which keeps the confirm button disabled; 0 to 8 selects a
     * preset, and groupAvatarList.size (9) selects the customImage cell.
     */
    internal val selectIndex = mutableStateOf<Int?>(null)
    /**
     * Empty means no custom image yet, so the last grid cell shows the add placeholder instead of
     * a picture.
     */
    private val customImage = mutableStateOf("")
    private val nameInput = mutableStateOf("")
    private val sloganInput = mutableStateOf("")
    private val inviteOpen = mutableStateOf(false)

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        activityId = intent.getStringExtra("activityId") ?: ""
        teamId = intent.getStringExtra("teamId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // Only edit mode loads existing data; the fetch runs in mainScope after the view is
        // attached, so the form first renders empty and fills in when the response arrives.
        if (teamId.isNotEmpty()) {
            mainScope.launch {
                getTeamDetail()
            }
        }
    }

    /**
     * 获得队伍修改数据
     */
    private suspend fun getTeamDetail() {
        val result = RetrofitHelper.requestAsync({
            it.create(ApiService::class.java)
                .getChallengeGroupDetail(teamId, activityId)
        }, activity = this).await()
        // A null result leaves every field at its default.
        if (result != null) {
            inviteOpen.value = result.data?.team?.joinMode == "invite"
            nameInput.value = result.data?.team?.name ?: ""
            sloganInput.value = result.data?.team?.slogan ?: ""
            val currentIcon = result.data?.team?.decoration?.icon ?: ""
            // Worked case: an icon equal to the fourth preset gives idx 3 and selects that cell;
            // any other path, including an empty one, gives -1, is copied into customImage and
            // selects cell 9, the custom slot.
            val idx = groupAvatarList.indexOf(currentIcon)
            if (idx == -1) {
                customImage.value = result.data?.team?.decoration?.icon ?: ""
                selectIndex.value = groupAvatarList.size
            } else {
                selectIndex.value = idx
            }
        }
    }

    /**
     * 添加选项被点击
     */
    internal fun showImageSelectDialog() {
        ImageSelectDialog({
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            // A launcher is registered on each call under a fresh random key and unregisters
            // itself in its own callback, so repeated picks never share a key; lateinit is needed
            // because the callback refers to the launcher before register has returned it.
            lateinit var launcher: ActivityResultLauncher<Intent>
            launcher = activityResultRegistry.register(
                UUID.randomUUID().toString(),
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                launcher.unregister()
                // A cancelled pick or a result without a URI uploads nothing.
                if (result.resultCode == RESULT_OK) {
                    result.data?.data?.let { uploadFiles(arrayListOf(it)) }
                }
            }
            launcher.launch(intent)
        }, {
            // The camera branch ends in the same uploadFiles path as the gallery branch.
            UploadHelper.startTakePhoto(this) { uploadFiles(arrayListOf(it)) }
        }).show(this)
    }

    /**
     * 上传文件
     */
    internal fun uploadFiles(uriList: ArrayList<Uri>) {
        mainScope.launch {
            showProgressDialog()
            // A null return is treated like an empty list: the progress dialog still closes and
            // the current selection is unchanged. Only the first value of the first pair is kept,
            // and this screen only ever passes one URI.
            val fileList = UploadHelper.uploadFiles(this@CreateGroupActivity, uriList, false)
                ?: arrayListOf()
            if (fileList.isNotEmpty()) {
                customImage.value = fileList[0].first
                // Uploading also selects the custom cell, so the new image is the one confirm
                // sends.
                selectIndex.value = groupAvatarList.size
            }
            hideProgressDialog()
        }
    }

    /**
     * 确认按钮被点击
     */
    internal suspend fun confirm() {
        val result = RetrofitHelper.requestAsync({
            // The map is built inside the request lambda, so it reads the state values at the
            // moment the lambda runs.
            var selectUrl = ""
            if (selectIndex.value ?: 0 < groupAvatarList.size) {
                selectUrl = groupAvatarList[selectIndex.value ?: 0]
            } else {
                selectUrl = customImage.value
            }
            val param = mutableMapOf<String, Any>()
            // The name goes out twice, as a plain string under name and as a one-element list
            // under names.
            param["activityId"] = activityId
            param["name"] = nameInput.value
            param["names"] = arrayListOf(nameInput.value)
            param["slogan"] = sloganInput.value
            // Maps the toggle back onto the same joinMode strings that getTeamDetail reads.
            param["joinMode"] = if (inviteOpen.value) "invite" else "open"
            val decorationParam = mutableMapOf<String, Any>()
            decorationParam["icon"] = selectUrl
            // The cover is a fixed path; only the icon depends on the user's choice.
            decorationParam["cover"] =
                "351871134879619/490274979641532/1d62684420c75d9940095389e5353c18.png"
            param["decoration"] = decorationParam
            // Both calls get the same body; editing adds teamId as a separate argument.
            if (teamId.isEmpty()) {
                //创建
                it.create(ApiService::class.java)
                    .createTeam(
                        param.toRequestBody()
                    )
            } else {
                //修改
                it.create(ApiService::class.java)
                    .editTeam(
                        teamId,
                        param.toRequestBody()
                    )
            }
        }, activity = this).await()
        // A non-null result counts as success in both modes: the same success toast is shown, then
        // finish closes the screen.
        if (result != null) {
            toast(getLocalStr("create_group_activity_success"))
            finish()
        }
    }

    @Composable
    override fun Layout() {
        // Runs on every recomposition and keeps the system bars white with dark icons.
        rememberSystemUiController().setSystemBarsColor(color = Color.White, darkIcons = true)
        Column(
            Modifier
                .fillMaxSize()
                .background(Color(0xFFF7F7F7)),
            Arrangement.Top,
            Alignment.Start,
        ) {
            TitleBar(title = getLocalStr("create_group_activity_title"), Color.White)
            val fillW = Modifier.fillMaxWidth()
            // weight(1f) makes this column take the height left after the title bar and button,
            // which keeps BottomBtn at the bottom of the screen.
            Column(
                fillW.weight(1f),
                Arrangement.Top,
                Alignment.Start,
            ) {
                ImageSelector()
                InputContent()
                InviteCheck()
            }
            BottomBtn()
        }
    }

    @Composable
    private fun ImageSelector() {
        val imageSize = 12.dp
        // Asks for one cell more than there are presets; positions below groupAvatarList.size draw
        // presets, and the last position is the custom slot.
        VerticalGridView(
            5,
            groupAvatarList.size + 1,
            imageSize,
            10.dp,
            Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(imageSize),
        ) { position ->
            val selected = selectIndex.value == position
            var boxBase = Modifier
                .weight(1f, true)
                .aspectRatio(1f)
                .clip(RoundedCornerShape(4.dp))
            // The selected cell gets a 2dp primary border on the same rounded shape used for the
            // clip.
            boxBase = if (selected)
                boxBase.border(2.dp, ColorPrimary, RoundedCornerShape(4.dp))
            else
                boxBase
            if (position < groupAvatarList.size) {
                AsyncImage(
                    groupAvatarList[position],
                    null,
                    boxBase
                        .setClick {
                            selectIndex.value = position
                        },
                    contentScale = ContentScale.Crop
                )
            } else {
                // With no custom image yet, the slot is a grey placeholder. Tapping it opens the
                // picker directly and does not change selectIndex.
                if (customImage.value.isEmpty()) {
                    boxBase = boxBase.background(Color(0xFFE5E5E5))
                        .setClick {
                            showImageSelectDialog()
                        }
                    Column(
                        boxBase,
                        Arrangement.Center,
                        Alignment.CenterHorizontally,
                    ) {
                        BasicImage(
                            painter = painterResource(id = R.drawable.ic_challenge_create_group_photo),
                            modifier = Modifier.size(20.dp)
                        )
                        Text(
                            text = getLocalStr("create_group_activity_custom"),
                            modifier = Modifier.padding(top = imageSize),
                            fontSize = 12.sp,
                            color = TextLightGray,
                        )
                    }
                } else {
                    AsyncImage(
                        customImage.value,
                        null,
                        // Tapping the custom image while it is selected asks, then reopens the picker
                        // to replace it; otherwise the tap only selects it.
                        boxBase.setClick(CreateGroupConfirmSelect(selected, this@CreateGroupActivity, position)),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
    }

    @Composable
    private fun InputContent() {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = 12.dp, end = 12.dp)
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(horizontal = 16.dp, vertical = 20.dp),
            Arrangement.Top,
            Alignment.Start,
        ) {
            Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.CenterVertically) {
                BasicInput(
                    nameInput,
                    hint = getLocalStr("create_group_activity_name_input_hint"),
                    hintColor = TextLightGray,
                    maxLength = 16,
                    singleLine = true,
                    textStyle = TextStyle(fontSize = 14.sp),
                    modifier = Modifier.weight(1f)
                )
                // The counter mirrors the maxLength of 16 passed above, so the two numbers must
                // change together.
                Text(
                    text = "${nameInput.value.length}/16",
                    modifier = Modifier.padding(start = 8.dp),
                    fontSize = 12.sp,
                    color = TextLightGray
                )
            }
            DivideLine(Color(0xFFF7F7F7), Modifier.padding(vertical = 20.dp))
            // Unlike the name field, this input is not single-line and keeps at least 60dp of
            // height; its counter below mirrors maxLength 48.
            BasicInput(
                sloganInput,
                hint = getLocalStr("create_group_activity_slogan_input_hint"),
                hintColor = TextLightGray,
                maxLength = 48,
                textStyle = TextStyle(fontSize = 14.sp),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 60.dp)
            )
            Text(
                text = "${sloganInput.value.length}/48",
                modifier = Modifier
                    .padding(start = 16.dp)
                    .align(Alignment.End),
                fontSize = 12.sp,
                color = TextLightGray
            )
        }
    }

    @Composable
    private fun InviteCheck() {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = 12.dp, end = 12.dp)
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(16.dp),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            Text(
                text = getLocalStr("create_group_activity_invite"),
                modifier = Modifier.weight(1f),
                fontSize = 14.sp,
                color = TextBlack,
                fontWeight = FontWeight.Bold
            )
            // The image is the only display of the invite state. Each tap flips inviteOpen, which
            // confirm sends as invite or open.
            BasicImage(
                painter = painterResource(
                    id = if (inviteOpen.value)
                        R.drawable.ic_challenge_add_reward_on
                    else
                        R.drawable.ic_challenge_add_reward_off
                ),
                modifier = Modifier
                    .size(52.dp, 28.dp)
                    .setClick {
                        inviteOpen.value = !inviteOpen.value
                    }
            )
        }
    }

    @Composable
    private fun BottomBtn() {
        // remember is keyed on the three values, so the derived state is rebuilt whenever any of
        // them changes. Example: a name of two spaces with a chosen avatar and a slogan keeps the
        // button disabled, because isNotBlank rejects whitespace.
        val isBtnEnable = remember(selectIndex.value, nameInput.value, sloganInput.value) {
            derivedStateOf {
                selectIndex.value != null && nameInput.value.isNotBlank() && sloganInput.value.isNotBlank()
            }
        }
        PrimaryBtn(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            getLocalStr("create_group_activity_confirm"),
            isEnable = isBtnEnable,
            onClick = {
                mainScope.launch {
                    // Each tap starts its own confirm coroutine in mainScope.
                    confirm()
                }
            },
        )
    }
}
