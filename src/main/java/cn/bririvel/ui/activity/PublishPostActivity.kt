/*
 * A screen for writing a new post or editing an existing one, built on BaseActivity with a Compose
 * layout. Intent extras set the edit target, a starting image and a topic. In edit mode the
 * existing post is then loaded into the same state the user edits. Picked images or a video go
 * through UploadHelper and land in imageList or videoList, and every composable reads those lists.
 * submit() turns the state into a PublishPostRequestB and calls editPost or publishPost. It then
 * runs the refresh callbacks and closes the screen.
 */
package cn.bririvel.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.R
import cn.bririvel.bean.PostDetailB
import cn.bririvel.bean.PublishPostRequestB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.ImageSelectDialog
import cn.bririvel.ui.dialog.TopicSelectDialog
import cn.bririvel.ui.dialog.UploadTypeSelectDialog
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.ui.weight.TopicTag
import cn.bririvel.util.GlobalEventHelper
import cn.bririvel.util.PunchInHelper
import cn.bririvel.util.UIHelper
import cn.bririvel.util.UploadHelper
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.request.videoFrameMillis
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * All form data lives in Compose state objects, so the upload callbacks, dialogs and network
 * results can change them and the layout recomposes. Images and a video never share a post: the
 * grid shows video tiles whenever videoList is not empty, and submit sends only the video in that
 * case.
 */
class PublishPostActivity : BaseActivity() {
    /**
     * A non-null value means edit mode. It loads the old post, shows IllegalHint, and makes submit
     * call editPost instead of publishPost.
     */
    private var postId: String? = null
    /**
     * An optional image URL from the intent, seeded as the first image with an empty second
     * element.
     */
    private var imageKey: String? = null
    /**
     * The post as loaded in edit mode. SubmitBtn compares the current text with its content so an
     * unchanged edit cannot be sent.
     */
    private var originPostDetail: PostDetailB? = null
    private val contentInput = mutableStateOf("")
    /**
     * Only the first element of each pair is read in this class: it is the URL that ImageItem
     * displays and submit sends.
     */
    private val imageList = mutableStateListOf<Pair<String, String>>()
    /**
     * The first element is the server URL sent on submit. The second is the thumbnail and playback
     * source: the local Uri after an upload, or the same URL string when the post was loaded.
     */
    private val videoList = mutableStateListOf<Pair<String, Any?>>()
    /**
     * Set by every upload and delete, so an edit whose text is unchanged can still be submitted.
     */
    private var isMediaEdit by mutableStateOf(false)
    /**
     * Holds the topic id and title; null means no topic, which keeps the submit button disabled.
     */
    val selectTopic = mutableStateOf<Pair<String, String>?>(null)
    /**
     * A plain flag, not Compose state, that blocks a second submit while a request is in flight.
     * It is cleared on success and on every error path.
     */
    private var isSubmiting = false

    /**
     * Runs before the layout is attached, so IllegalHint and the topic chip are correct on first
     * composition. A topicId without a topicTitle gives an empty title.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        postId = intent.getStringExtra("postId")
        imageKey = intent.getStringExtra("imageKey")
        val topicId = intent.getStringExtra("topicId")
        if (topicId != null) {
            selectTopic.value = Pair(topicId, intent.getStringExtra("topicTitle").orEmpty())
        }
    }

    /**
     * The old post is loaded only when postId is set, and asynchronously. The imageKey seed is
     * added right away.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        postId?.let {
            mainScope.launch {
                getOriginPostData()
            }
        }
        imageKey?.let {
            imageList.add(Pair(it, ""))
        }
    }

    /**
     * The 200 ms pause between requesting focus and showing the keyboard gives the focus change
     * time to take effect. If keyboard is null, only focus is requested.
     */
    private suspend fun showKeyboard(focusRequester: FocusRequester, keyboard: SoftwareKeyboardController?) {
        focusRequester.requestFocus()
        delay(200)
        keyboard?.show()
    }

    /**
     * The loaded post replaces any topic passed in the intent. Any mediaType other than "image" is
     * treated as video. Loaded videos carry their server URL where new ones carry a local Uri.
     */
    private suspend fun getOriginPostData() {
        // The non-null assertion holds because this is launched only inside postId?.let in
        // afterViewAttach. A null response leaves the form as it was.
        RetrofitHelper.requestAsync({ it.create(ApiService::class.java).getPostDetail(postId!!) }, activity = this)
            .await()?.let {
                originPostDetail = it.data
                contentInput.value = originPostDetail?.content.orEmpty()
                selectTopic.value = Pair(
                    originPostDetail?.topicId.orEmpty(), originPostDetail?.topicTitle.orEmpty()
                )
                // addAll appends, so any image already seeded from imageKey stays ahead of the
                // loaded ones.
                if (originPostDetail?.mediaType == "image") {
                    imageList.addAll(originPostDetail?.mediaContent?.map { p -> Pair(p.value, "") }.orEmpty())
                } else {
                    videoList.addAll(originPostDetail?.mediaContent?.map { p -> Pair(p.value, p.value) }.orEmpty())
                }
            }
    }

    private fun showUploadTypeDialog() {
        // The launcher is registered at click time under a random key, so each pick gets a fresh
        // one-shot registration. The callback unregisters it after use. lateinit is needed because
        // the callback refers to the launcher before the assignment finishes.
        UploadTypeSelectDialog(onSelectImage = {
            showImageSelectDialog()
        }, onSelectVideo = {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            intent.type = "video/*"
            val key = UUID.randomUUID().toString()
            lateinit var launcher: ActivityResultLauncher<Intent>
            launcher = activityResultRegistry.register(
                key, ActivityResultContracts.StartActivityForResult()
            ) { result ->
                launcher.unregister()
                // A cancelled pick returns no data Uri, so nothing is uploaded; a chosen video is
                // uploaded as a single-item list.
                result.data?.data?.let { uri -> uploadFiles(arrayListOf(uri), true) }
            }
            launcher.launch(intent)
        }).show(this)
    }

    private fun showImageSelectDialog() {
        // Uses the same one-shot launcher pattern as the video picker, but allows several images.
        // A taken photo is uploaded on its own as an image.
        ImageSelectDialog(onSelectFile = {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.type = "image/*"
            val key = UUID.randomUUID().toString()
            lateinit var launcher: ActivityResultLauncher<Intent>
            launcher = activityResultRegistry.register(
                key, ActivityResultContracts.StartActivityForResult()
            ) { result ->
                launcher.unregister()
                onImageSelectResult(result.data)
            }
            launcher.launch(intent)
        }, onTakePhoto = {
            UploadHelper.startTakePhoto(this) { uri -> uploadFiles(arrayListOf(uri), false) }
        }).show(this)
    }

    /**
     * A multi-image pick arrives in clipData and a single pick in data, so both cases are turned
     * into one uriList. Only as many Uris as free slots are kept. Example: with 7 images already,
     * picking 5 gives lastSelectNum 2, so only the first 2 are uploaded and the rest are dropped.
     * A null intent (cancelled pick) does nothing.
     */
    fun onImageSelectResult(intent: Intent?) {
        if (intent != null) {
            val uriList = arrayListOf<Uri>()
            val clipData = intent.clipData
            if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    val uri = clipData.getItemAt(i).uri
                    uriList.add(uri)
                }
            } else {
                val uri = intent.data
                uriList.add(uri!!)
            }
            // a post holds at most 9 images
            val lastSelectNum = 9 - imageList.size
            val reqList = ArrayList<Uri>()
            for (i in 0 until lastSelectNum) {
                if (i < uriList.size) reqList.add(uriList[i]) else break
            }
            uploadFiles(reqList, false)
        }
    }

    /**
     * A progress dialog wraps the upload. A null result from UploadHelper is treated as an empty
     * list, and isMediaEdit is set even then.
     */
    fun uploadFiles(uriList: ArrayList<Uri>, isVideo: Boolean) {
        mainScope.launch {
            showProgressDialog()
            val urlList = UploadHelper.uploadFiles(this@PublishPostActivity, uriList, isVideo) ?: arrayListOf()
            if (isVideo) {
                // Each result's URL is paired with the local Uri at the same index, so the
                // thumbnail comes from the local file. This relies on the results keeping the
                // order of uriList and being no longer than it.
                videoList.addAll(urlList.mapIndexed { index, s -> Pair(s.first, uriList[index]) })
            } else {
                // Image results are appended as UploadHelper returned them, keeping their order
                // after any existing images.
                imageList.addAll(urlList)
                Log.e("&&&&&&&&&&&", "imagelist.size = ${imageList.size}")
            }
            isMediaEdit = true
            hideProgressDialog()
        }
    }

    /**
     * The dialog opens only after the topic request returns a non-null result; null data gives an
     * empty list. Choosing a topic replaces selectTopic, which recomposes SelectTopic and
     * SubmitBtn.
     */
    suspend fun showTopicSelectDialog() {
        RetrofitHelper.requestAsync({ it.create(ApiService::class.java).getTopicList(0, 100) }, activity = this)
            .await()?.let {
                TopicSelectDialog(it.data ?: arrayListOf()) { topic -> selectTopic.value = topic }.show(this)
            }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        // System bars are set to white with dark icons to match the white page. The page is a
        // title bar with the submit button, the edit-mode hint, then a scrolling column holding
        // the input, the media grid and the topic.
        val systemUiController = rememberSystemUiController()
        systemUiController.setSystemBarsColor(color = Color.White, darkIcons = true)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TitleBar(title = getLocalStr("publish_post_activity_title"), rightContent = {
                SubmitBtn()
            })
            // The hint band appears only in edit mode.
            if (postId != null) {
                IllegalHint()
            }
            // Overscroll is turned off for the scrolling part only, by providing null for the
            // overscroll configuration.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp)
                ) {
                    // ContentLayout takes the ColumnScope so that ImageLayout can lay out inside
                    // this column.
                    ContentLayout(this)
                    SelectTopic()
                }
            }
        }
    }

    @Composable
    private fun IllegalHint() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFFFEEEA))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicImage(
                painter = painterResource(id = R.drawable.ic_publish_illegal_hint), modifier = Modifier.size(16.dp)
            )
            Text(
                text = getLocalStr("publish_post_activity_hint_5"),
                modifier = Modifier.padding(start = 4.dp),
                color = ColorPrimary,
                fontSize = 14.sp,
            )
        }
    }

    @Composable
    private fun SubmitBtn() {
        // The button is enabled only when there is some text, image or video, a topic is chosen,
        // and, when editing, the text differs from the loaded content or the media changed.
        // Example: editing a post whose content is "abc" with the text untouched gives false.
        // Deleting one image sets isMediaEdit and turns it true. For a new post, any text or media
        // plus a topic is enough. originPostDetail is a plain field, so its change alone does not
        // cause a re-evaluation.
        val isBtnEnable = remember(contentInput.value, imageList, videoList, selectTopic.value) {
            derivedStateOf {
                if (contentInput.value.isBlank() && imageList.isEmpty() && videoList.isEmpty()) {
                    false
                } else {
                    if (selectTopic.value == null) {
                        false
                    } else {
                        if (originPostDetail == null) {
                            true
                        } else {
                            (contentInput.value != originPostDetail?.content || isMediaEdit)
                        }
                    }
                }
            }
        }
        // A tap on the disabled button is not ignored: it toasts the reason through showEmptyHint.
        PrimaryBtn(modifier = Modifier.width(50.dp),
            text = getLocalStr("publish_post_activity_publish"),
            fontSize = 12.sp,
            height = 28.dp,
            isEnable = isBtnEnable,
            onClick = {
                mainScope.launch {
                    submit()
                }
            },
            onDisableClick = {
                showEmptyHint()
            }
        )
    }

    /**
     * Follows the first two checks of SubmitBtn in the same order, so the toast names the first
     * unmet condition. An unchanged edit passes both checks and shows no toast.
     */
    private fun showEmptyHint() {
        if (contentInput.value.isBlank() && imageList.isEmpty() && videoList.isEmpty()) {
            this.toast(getLocalStr("publish_post_activity_hint_1"))
        } else if (selectTopic.value == null) {
            this.toast(getLocalStr("publish_post_activity_hint_2"))
        }
    }

    /**
     * When both lists hold items, the video wins and the images are not sent. With neither,
     * mediaType and mediaContent keep the defaults of PublishPostRequestB. Media are keyed by
     * position as strings in list order. Example: two images give mediaType "image" and
     * mediaContent {"0": url1, "1": url2}.
     */
    suspend fun submit() {
        if (!isSubmiting) {
            isSubmiting = true
            RetrofitHelper.requestAsync({ retrofit ->
                val params = PublishPostRequestB().apply {
                    content = contentInput.value
                    topicId = selectTopic.value?.first.orEmpty()
                    topicTitle = selectTopic.value?.second.orEmpty()
                    if (videoList.isNotEmpty()) {
                        mediaType = "video"
                        val map = linkedMapOf<String, String>()
                        videoList.forEachIndexed { index, pair -> map[index.toString()] = pair.first }
                        mediaContent = map
                    } else if (imageList.isNotEmpty()) {
                        mediaType = "image"
                        val map = linkedMapOf<String, String>()
                        imageList.forEachIndexed { index, pair -> map[index.toString()] = pair.first }
                        mediaContent = map
                    }
                }
                val json = params.toRequestBody()
                // The same body goes to editPost with the old id in edit mode, and to publishPost
                // otherwise.
                if (postId != null) {
                    retrofit.create(ApiService::class.java).editPost(postId!!, json)
                } else {
                    retrofit.create(ApiService::class.java).publishPost(json)
                }
            }, { _, errorResult ->
                isSubmiting = false
                // The error handler clears isSubmiting first, so the user can retry. It returns
                // true for the two codes it handles itself and false for every other error.
                if (errorResult != null && errorResult.errCode == "8001") {
                    toast(getLocalStr("publish_post_activity_hint_3"))
                    true
                } else if (errorResult != null && errorResult.errCode == "8002") {
                    toast(getLocalStr("publish_post_activity_hint_4"))
                    // Code "8002" toasts its own hint but still runs publishSuccess, so the screen
                    // closes as on success.
                    publishSuccess()
                    true
                } else false
            }, this).await()?.let {
                // On success the punch-in is recorded, the flag is cleared, and a success toast is
                // shown before the screen closes.
                PunchInHelper.punchIn()
                isSubmiting = false
                toast(getLocalStr("publish_post_activity_hint_success"))
                publishSuccess()
            }
        }
    }

    private fun publishSuccess() {
        // Every registered refresh callback runs, skipping null entries, before finish(), so list
        // screens can update while this activity closes.
        mainScope.launch {
            for (event in GlobalEventHelper.refreshPostListEvent) {
                event?.invoke()
            }
            finish()
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    fun ContentLayout(scope: ColumnScope) {
        // LaunchedEffect(Unit) runs once each time this enters composition, so the input gets
        // focus and the keyboard when the screen opens.
        val focusRequester = remember { FocusRequester() }
        val keyboard = LocalSoftwareKeyboardController.current
        LaunchedEffect(Unit) {
            showKeyboard(focusRequester, keyboard)
        }
        BasicInput(str = contentInput,
            hint = getLocalStr("publish_post_activity_input_hint"),
            hintColor = TextLightGray,
            modifier = Modifier
                .focusRequester(focusRequester)
                .fillMaxWidth()
                .heightIn(min = 80.dp),
            checkInput = {
                // post text is limited to 200 characters
                if (it.length > 200) {
                    // After the toast, returning false rejects any text longer than 200
                    // characters; shorter text is accepted.
                    this.toast(getLocalStr("publish_post_activity_hint_6"))
                    false
                } else {
                    true
                }
            })
        ImageLayout(scope)
    }

    @Composable
    private fun ImageLayout(scope: ColumnScope) {
        // In video mode only video tiles are shown, with no add tile. In image mode one extra add
        // tile is shown until there are 9 images. Example: 0 images gives 1 tile (only the add
        // button), 4 gives 5, and 9 gives 9.
        val count = if (videoList.isNotEmpty()) videoList.size
        else if (imageList.size < 9) imageList.size + 1 else imageList.size
        VerticalGridView(
            columnCount = 3,
            totalIndex = count,
            horizontalSpace = 8.dp,
            verticalSpace = 8.dp,
            modifier = Modifier.padding(top = 30.dp)
        ) { position ->
            if (videoList.isNotEmpty()) {
                // The second element is passed so the tile previews the local Uri or the loaded
                // URL.
                VideoItem(videoList[position].second, position)
            } else if (position < imageList.size) {
                ImageItem(imageList[position].first, position)
            } else {
                // The last slot, past the images, is the add tile.
                AddItemBtn()
            }
        }
    }

    @Composable
    private fun VideoItem(url: Any?, index: Int) {
        // A String is parsed into a Uri and a Uri is used as is; anything else gives an empty
        // string. The frame at 1000 ms is requested as the thumbnail. A tap opens full-screen
        // playback with the raw value.
        val request = ImageRequest.Builder(this).data(
            data = when {
                url is String -> Uri.parse(url)
                url is Uri -> url
                else -> ""
            }
        ).apply {
            videoFrameMillis(1000)
        }.build()
        Box(
            modifier = Modifier
                .size(86.dp)
                .clip(shape = RoundedCornerShape(8.dp))
                .background(Color(0xFFF7F7F7))
                .setClick {
                    UIHelper.gotoVideoFullScreenActivity(this, url)
                }, contentAlignment = Alignment.TopStart
        ) {
            AsyncImage(
                model = request,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(shape = RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
            BasicImage(
                painter = painterResource(id = R.drawable.ic_community_video_tag),
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(32.dp)
            )
            DeleteMediaBtn(this) {
                // Removes by the index captured when this tile was composed; the list change
                // recomposes the grid with new indices.
                videoList.removeAt(index)
                isMediaEdit = true
            }
        }
    }

    @Composable
    private fun ImageItem(url: String, index: Int) {
        Box(
            modifier = Modifier
                .size(86.dp)
                .clip(shape = RoundedCornerShape(8.dp))
                .background(Color(0xFFF7F7F7))
                .setClick {
                    // Previews only this image, as a one-item list starting at index 0.
                    UIHelper.gotoImagePreviewActivity(this, arrayListOf(url), 0)
                }, contentAlignment = Alignment.TopStart
        ) {
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(shape = RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
            DeleteMediaBtn(this) {
                imageList.removeAt(index)
                isMediaEdit = true
            }
        }
    }

    @Composable
    private fun AddItemBtn() {
        Box(
            modifier = Modifier
                .size(86.dp)
                .background(Color(0xFFF7F7F7), shape = RoundedCornerShape(8.dp))
                .setClick {
                    // Once any image exists, only more images may be added. With none, the user
                    // first picks between image and video.
                    if (imageList.isNotEmpty()) {
                        showImageSelectDialog()
                    } else {
                        showUploadTypeDialog()
                    }
                }, contentAlignment = Alignment.TopStart
        ) {
            BasicImage(
                painter = painterResource(id = R.drawable.ic_community_publish_upload),
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(width = 24.dp, height = 18.dp)
            )
        }
    }

    @Composable
    private fun DeleteMediaBtn(scope: BoxScope, function: () -> Unit) {
        scope.apply {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(20.dp)
                    .background(
                        Color.Black.copy(alpha = 0.5f),
                        shape = RoundedCornerShape(topStart = 0.dp, topEnd = 8.dp, bottomEnd = 0.dp, bottomStart = 8.dp)
                    )
                    .setClick { function() }, contentAlignment = Alignment.TopStart
            ) {
                BasicImage(
                    painter = painterResource(id = R.drawable.ic_community_publish_media_delete),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(8.dp)
                )
            }
        }
    }

    @Composable
    fun SelectTopic() {
        // With no topic, a tag loads the topic list on tap. Otherwise a chip shows the title, and
        // its delete icon sets the topic back to null, which disables submit again.
        if (selectTopic.value == null) {
            TopicTag(topicTitle = getLocalStr("publish_post_activity_add_topic"), onClick = {
                mainScope.launch {
                    showTopicSelectDialog()
                }
            }
            )
        } else {
            Row(
                modifier = Modifier
                    .background(
                        Color(0xFFFFF6F5), shape = RoundedCornerShape(50)
                    )
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BasicImage(
                    painter = painterResource(id = R.drawable.ic_community_topic_tag),
                    modifier = Modifier.size(16.dp)
                )
                Text(
                    text = selectTopic.value?.second.orEmpty(),
                    modifier = Modifier.padding(start = 4.dp),
                    color = ColorPrimary,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
                BasicImage(painter = painterResource(id = R.drawable.ic_community_publish_topic_delete),
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(10.dp)
                        .setClick {
                            selectTopic.value = null
                        }
                )
            }
        }
    }

}
