/*
 * Shows a form for editing the signed-in user's profile. On attach, one coroutine runs two
 * requests in order: a config request (required fields and whether the nickname can be edited) and
 * a tenant-info request that fills the field values. It then sets requestComplete, which lets the
 * form appear. Each field is a MutableState<String> shared by the composables, the save button's
 * enabled check and confirm(), which sends all seven values and closes the screen on success. A
 * new avatar comes from a file picker or the camera, and both paths end in uploadFiles.
 */
package cn.bririvel.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.PersonalConfigInfoB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.dialog.ImageSelectDialog
import cn.bririvel.ui.dialog.WheelTimeDialog
import cn.bririvel.ui.weight.AvatarView
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.UploadHelper
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import kotlinx.coroutines.launch
import java.util.UUID

@OptIn(ExperimentalFoundationApi::class)
class PersonalInfoEditActivity : BaseActivity() {
    /**
     * The edit flags are plain vars, not Compose state. They are set inside the load coroutine
     * before requestComplete turns true, so the form reads their final values when it first
     * composes. Changing them later would not trigger recomposition by itself.
     */
    private var canEditName: Boolean = false
    private var canEditPhone: Boolean = false
    private var canEditBirthday: Boolean = false
    private var canEditBu: Boolean = false
    private var canEditPost: Boolean = false
    private var canEditDepartment: Boolean = false
    /**
     * This is kept as state because the required-field markers and the save button read
     * requiredFields from it during composition.
     */
    internal val configData = mutableStateOf<PersonalConfigInfoB?>(null)
    private val avatar = mutableStateOf("")
    private val nickNameInput = mutableStateOf("")
    internal val birthdayInput = mutableStateOf("")
    private val phoneInput = mutableStateOf("")
    private val buInput = mutableStateOf("")
    private val postInput = mutableStateOf("")
    private val departmentInput = mutableStateOf("")
    /**
     * This gates InfoListContent. It becomes true even when a request returns null. If the tenant
     * request fails, every tenant flag stays false and every value stays empty, so those rows show
     * as blank read-only text.
     */
    private val requestComplete = mutableStateOf(false)

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The second request starts only after the first await returns, so configData is set
        // before any tenant value arrives.
        mainScope.launch {
            RetrofitHelper.requestAsync {
                it.create(ApiService::class.java).getPersonalConfigInfo()
            }.await()?.let { result ->
                canEditName = result.data?.extend?.enableUpdate ?: false
                configData.value = result.data
            }
            RetrofitHelper.requestAsync {
                it.create(ApiService::class.java).getPersonalTenantInfo()
            }.await()?.let { result ->
                avatar.value = result.data?.account?.avatar ?: ""
                nickNameInput.value = result.data?.account?.nickName ?: ""
                // A field stays editable only while the server has no value for it
                canEditBirthday = result.data?.tenantBook?.birth.isNullOrEmpty()
                // This replaces the empty value set at construction. If this request returns null,
                // birthdayInput stays empty.
                birthdayInput.value = result.data?.tenantBook?.birth ?: ""
                // For example, a phoneNum of null or "" gives canEditPhone = true and an empty
                // input. A non-empty phoneNum is shown as fixed text.
                canEditPhone = result.data?.tenantBook?.phoneNum.isNullOrEmpty()
                phoneInput.value = result.data?.tenantBook?.phoneNum ?: ""
                canEditBu = result.data?.tenantBook?.bu.isNullOrEmpty()
                buInput.value = result.data?.tenantBook?.bu ?: ""
                canEditPost = result.data?.tenantBook?.position.isNullOrEmpty()
                postInput.value = result.data?.tenantBook?.position ?: ""
                canEditDepartment = result.data?.tenantBook?.department.isNullOrEmpty()
                departmentInput.value = result.data?.tenantBook?.department ?: ""
            }
            // This runs once both awaits have finished, whatever they returned.
            requestComplete.value = true
        }
    }

    internal fun showImageSelectDialog() {
        ImageSelectDialog(onSelectFile = {
            Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
            }.let {
                // The launcher is declared lateinit so its own callback can unregister it. A
                // random UUID key gives every pick a fresh registry entry, so repeated picks never
                // clash.
                lateinit var launcher: ActivityResultLauncher<Intent>
                launcher = activityResultRegistry.register(
                    UUID.randomUUID().toString(),
                    ActivityResultContracts.StartActivityForResult()
                ) { result ->
                    launcher.unregister()
                    // A cancelled pick, or a result with no Uri, leaves the avatar unchanged.
                    if (result.resultCode == RESULT_OK) {
                        result.data?.data?.let { uri -> uploadFiles(arrayListOf(uri)) }
                    }
                }
                launcher.launch(it)
            }
        }, onTakePhoto = {
            UploadHelper.startTakePhoto(this) {
                uploadFiles(arrayListOf(it))
            }
        }).show(this@PersonalInfoEditActivity)
    }

    internal fun uploadFiles(uriList: ArrayList<Uri>) {
        mainScope.launch {
            showProgressDialog()
            // A null upload result is treated as an empty list, which keeps the old avatar. Only
            // the first element of the first pair is used, even when several Uris are passed.
            val list = UploadHelper.uploadFiles(this@PersonalInfoEditActivity, uriList, false) ?: arrayListOf()
            if (list.isNotEmpty()) {
                avatar.value = list[0].first
            }
            hideProgressDialog()
        }
    }

    /**
     * Every field is sent, including read-only ones and empty strings. The screen finishes only
     * when the helper's await yields a non-null result. Otherwise the user stays on the form with
     * their edits intact.
     */
    internal suspend fun confirm() {
        if (RetrofitHelper.requestAsync({
                val params = mutableMapOf(
                    "avatar" to avatar.value,
                    "birth" to birthdayInput.value,
                    "bu" to buInput.value,
                    "department" to departmentInput.value,
                    "nickName" to nickNameInput.value,
                    "phoneNum" to phoneInput.value,
                    "position" to postInput.value
                )
                it.create(ApiService::class.java).editPersonalInfo(
                    params.toRequestBody()
                )
            }, activity = this).await() != null
        ) finish()
    }

    @Composable
    override fun Layout() {
        // This runs on every recomposition of Layout and sets both the status bar and the
        // navigation bar to white.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(
            color = Color.White
        )

        Column(Modifier.fillMaxSize()) {
            TitleBar(
                title = getLocalStr("personal_info_edit_activity_title"),
                haveLine = false,
                rightContent = { SubmitBtn() }
            )
            // Providing null removes the overscroll effect from the note strip and the scrolling
            // list.
            CompositionLocalProvider(
                LocalOverscrollConfiguration provides null
            ) {
                NoteContent()
                if (requestComplete.value) {
                    InfoListContent()
                }
            }
        }
    }

    @Composable
    private fun SubmitBtn() {
        // The keys match the names used by confirm and by the server's requiredFields list, so a
        // key typo here would quietly drop that field from the enable check.
        val list = arrayListOf(
            "avatar" to avatar,
            "nickName" to nickNameInput,
            "birth" to birthdayInput,
            "phoneNum" to phoneInput,
            "bu" to buInput,
            "department" to departmentInput,
            "position" to postInput
        )
        // Enabled once every required field has a value
        val isBtnEnable = remember(*list.toTypedArray()) {
            derivedStateOf {
                list.all { (key, state) ->
                    configData.value?.extend?.requiredFields?.contains(key) != true || state.value.isNotEmpty()
                }
            }
        }
        PrimaryBtn(
            modifier = Modifier.width(44.dp),
            text = getLocalStr("personal_info_edit_activity_save"),
            fontSize = 12.sp,
            height = 28.dp,
            isEnable = isBtnEnable,
            onClick = { mainScope.launch { confirm() } }
        )
    }

    @Composable
    private fun NoteContent() {
        Row(
            Modifier
                .fillMaxWidth()
                .height(40.dp)
                .background(Color(0xFFFFEEEA))
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicImage(
                painterResource(R.drawable.ic_note),
                modifier = Modifier
                    .padding(end = 4.dp)
                    .size(16.dp)
            )
            Text(
                text = getLocalStr("personal_info_edit_activity_hint"),
                modifier = Modifier.basicMarquee(),
                color = ColorPrimary,
                fontSize = 14.sp,
                maxLines = 1,
            )
        }
    }

    @Composable
    private fun InfoListContent() {
        // The modifier order matters here. The outer 16dp padding sits outside the white rounded
        // background, and the 12dp horizontal padding sits inside it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .background(
                    Color.White,
                    RoundedCornerShape(12.dp)
                )// 设置最外层圆角
                .padding(horizontal = 12.dp)
        ) {
            InfoAvatarContent(key = "avatar")
            InfoContent(
                title = getLocalStr("personal_info_edit_activity_nickname"),
                content = getLocalStr("personal_info_edit_activity_nickname_hint"),
                canEdit = canEditName,
                contentInput = nickNameInput,
                key = "nickName"
            )
            // The birthday uses a picker instead of a text field, so its value can only change
            // through WheelTimeDialog.
            selectInfoContent(
                title = getLocalStr("personal_info_edit_activity_birth"),
                canEdit = canEditBirthday,
                mutableState = birthdayInput,
                key = "birth"
            ) {
                // An empty birthday passes null as the initial value. A stored value has "/"
                // replaced by "-" before it goes to the dialog. The dialog's returned string is
                // written back unchanged, and that is the format confirm sends.
                WheelTimeDialog(
                    initValue = birthdayInput.value
                        .ifEmpty { null }
                        ?.replace("/", "-")
                ) {
                    birthdayInput.value = it
                }.show(this@PersonalInfoEditActivity)
            }
            // The phone row builds its content through InfoContentPhoneItem rather than
            // InfoContent.
            InfoContentPhone(
                title = getLocalStr("personal_info_edit_activity_phone"),
                content = getLocalStr("personal_info_edit_activity_phone_hint"),
                canEdit = canEditPhone,
                contentInput = phoneInput,
                key = "phoneNum"
            )
            InfoContent(
                title = getLocalStr("personal_info_edit_activity_bu"),
                content = getLocalStr("personal_info_edit_activity_bu_hint"),
                canEdit = canEditBu,
                contentInput = buInput,
                key = "bu"
            )
            InfoContent(
                title = getLocalStr("personal_info_edit_activity_post"),
                content = getLocalStr("personal_info_edit_activity_post_hint"),
                canEdit = canEditPost,
                contentInput = postInput,
                key = "position"
            )
            InfoContent(
                title = getLocalStr("personal_info_edit_activity_department"),
                content = getLocalStr("personal_info_edit_activity_department_hint"),
                canEdit = canEditDepartment,
                contentInput = departmentInput,
                key = "department"
            )
        }
    }

    @Composable
    private fun InputItem(
        title: String,
        haveLine: Boolean = true,
        padding: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 20.dp),
        key: String,
        content: @Composable RowScope.() -> Unit
    ) {
        // The title and the content each end up in a 1f-weighted slot, with the Spacer taking a
        // third equal share. The content is right-aligned within its slot.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(padding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A key missing from requiredFields, or a null config, draws two spaces instead of the
            // red "* ".
            val isRequired = configData.value?.extend?.requiredFields?.contains(key) == true
            Text(text = buildAnnotatedString {
                withStyle(SpanStyle(color = Color.Red)) {
                    append(if (isRequired) "* " else "  ")
                }
                append(title)
            }, color = TextBlack, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.weight(1f))
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                content()
            }
        }
        // The divider is drawn below the row, not inside it. InfoAvatarContent keeps the default,
        // so every row has one.
        if (haveLine) {
            DivideLine(color = Color(0xFFF7F7F7))
        }
    }

    @Composable
    private fun InfoAvatarContent(key: String) {
        InputItem(title = getLocalStr("personal_info_edit_activity_avatar"), padding = PaddingValues(horizontal = 0.dp, vertical = 8.dp), key = key) {
            // When the avatar is empty, a placeholder image is shown. Both branches open the same
            // selection dialog, while the trailing arrow is not clickable.
            if (avatar.value.isNotEmpty()) {
                AvatarView(
                    avatarUrl = avatar.value,
                    modifier = Modifier
                        .size(40.dp)
                        .setClick {
                            showImageSelectDialog()
                        })
            } else {
                BasicImage(
                    painterResource(R.drawable.ic_photograph),
                    modifier = Modifier
                        .size(40.dp)
                        .setClick {
                            showImageSelectDialog()
                        }
                )
            }
            BasicImage(
                painterResource(R.drawable.ic_right_arrow),
                modifier = Modifier
                    .padding(start = 4.dp)
                    .width(14.dp)
                    .height(20.dp)
            )
        }
    }

    @Composable
    private fun InfoContent(
        title: String,
        content: String,
        canEdit: Boolean,
        contentInput: MutableState<String>,
        key: String
    ) {
        InputItem(title = title, key = key) {
            // When the field is read-only, only the current value is shown. With an empty value,
            // such a row has nothing on its right side.
            if (canEdit) {
                BasicTextField(
                    value = contentInput.value,
                    onValueChange = { contentInput.value = it },
                    singleLine = true,
                    textStyle = TextStyle(color = TextBlack, fontSize = 14.sp, textAlign = TextAlign.End),
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterEnd) {
                            // The hint and the inner text field share a right-aligned Box, so the
                            // hint sits where typed text will appear and disappears after the
                            // first character.
                            if (contentInput.value.isEmpty()) {
                                Text(text = content, color = Color.Gray, fontSize = 14.sp)
                            }
                            innerTextField()
                        }
                    }
                )
            } else {
                Text(text = contentInput.value, color = TextBlack, fontSize = 14.sp)
            }
        }
    }

    @Composable
    private fun InfoContentPhone(
        title: String,
        content: String,
        canEdit: Boolean,
        contentInput: MutableState<String>,
        key: String
    ) {
        // The call returns a RowScope lambda, which is invoked immediately with this row's scope
        // as its receiver.
        InputItem(title = title, key = key) { InfoContentPhoneItem(canEdit, contentInput, content)(this) }
    }

    @Composable
    private fun selectInfoContent(
        title: String,
        canEdit: Boolean,
        mutableState: MutableState<String>,
        key: String,
        onClick: () -> Unit
    ) {
        InputItem(title = title, key = key) {
            Text(
                text = mutableState.value.ifEmpty { if (canEdit) getLocalStr("personal_info_edit_activity_birth_hint") else "" },
                color = if (mutableState.value.isEmpty()) Color.Gray else TextBlack,
                fontSize = 14.sp,
                modifier = if (canEdit) Modifier.setClick { onClick() } else Modifier
            )
            // The arrow appears only on editable rows. The click handler above is attached only in
            // that case too.
            if (canEdit) {
                BasicImage(
                    painterResource(R.drawable.ic_right_arrow),
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .width(14.dp)
                        .height(20.dp)
                )
            }
        }
    }
}
