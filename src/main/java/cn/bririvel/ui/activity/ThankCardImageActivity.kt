/*
 * Shows a thank card built in Compose, captures it as an image, uploads it and records the card as
 * sent, then lets the user save or share the image. Launch extras are read into fields by
 * beforeViewAttach. afterViewAttach then shows a progress dialog and runs the chain viewToBitmap,
 * submitThankCardImage, uploadBitmap and the record request, which ends by hiding the dialog.
 * Every capture reads screenShootView, which only the AndroidView factory in Content sets, so the
 * card view must exist before any capture. The share button reuses uploadKey from the upload, and
 * the save button captures again after a permission request.
 */
package cn.bririvel.ui.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.PixelCopy
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import cn.bririvel.bean.ThankCardListB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.ui.dialog.ThankCardShareDialog
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.PunchInHelper
import cn.bririvel.util.UIHelper
import cn.bririvel.util.UploadHelper
import cn.bririvel.util.UserHelper
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ThankCardImageActivity : BaseActivity() {
    /**
     * Set from the required "cardInfo" extra. It supplies the id sent with the record and the
     * background and watermark drawn on the card.
     */
    internal var cardInfo: ThankCardListB? = null
    /**
     * Index of the chosen background, used as a string key into cardInfo's material map. For
     * example, 2 looks up "2".
     */
    private var bgIndex: Int = 0
    private var tagStr: String = ""
    private var name: String = ""
    internal var remark: String = ""
    private var imageUrl: String = ""
    /**
     * The hosted card view that every capture draws or copies. It stays null until Content's
     * factory runs.
     */
    private var screenShootView: View? = null
    /**
     * Upload result key. It is empty until uploadBitmap returns and stays empty if the upload
     * yields no item; the share dialog passes it on as it stands.
     */
    internal var uploadKey = ""

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The cast is to a non-null type, so a launch without a "cardInfo" extra throws here. The
        // other extras fall back to 0 or an empty string.
        cardInfo = intent.getSerializableExtra("cardInfo") as ThankCardListB
        bgIndex = intent.getIntExtra("bgIndex", 0)
        tagStr = intent.getStringExtra("tagStr") ?: ""
        name = intent.getStringExtra("name") ?: ""
        remark = intent.getStringExtra("remark") ?: ""
        imageUrl = intent.getStringExtra("imageUrl") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The one-second wait runs before the capture reads screenShootView. The dialog stays open
        // through the wait, the upload and the record request.
        PunchInHelper.punchIn()
        mainScope.launch {
            showProgressDialog()
            delay(1000)
            submitThankCard()
        }
    }

    private suspend fun submitThankCard() {
        // viewToBitmap takes a plain callback, and on the PixelCopy path that callback runs later
        // on the main looper. A coroutine is therefore started to call the suspending upload.
        viewToBitmap {
            mainScope.launch {
                submitThankCardImage(it)
            }
        }
    }

    /**
     * Uploads the captured card, keeps its key for sharing to the community, and records the sent
     * card. The progress dialog shown before the capture closes once the record request returns.
     */
    internal suspend fun submitThankCardImage(bitmap: Bitmap?) {
        // A null bitmap still reaches the upload, and the record is sent with whatever key comes
        // back, including an empty one.
        uploadKey = uploadBitmap(bitmap)
        RetrofitHelper.requestAsync({
            val body = mutableMapOf(
                "thankCardId" to cardInfo?.thankCardId,
                "material" to uploadKey
            ).toRequestBody()
            it.create(ApiService::class.java).createThankCardRecord(body)
        }, activity = this).await()
        hideProgressDialog()
    }

    /**
     * Saves the captured card into the device's picture library; a null bitmap saves nothing.
     */
    private fun saveBitmapFile(bitmap: Bitmap?) {
        bitmap ?: return
        // The title carries the current milliseconds so repeated saves get distinct names; no
        // description is given.
        MediaStore.Images.Media.insertImage(contentResolver, bitmap, "thank_card_${System.currentTimeMillis()}", null)
    }

    private fun saveImageToLocal() {
        // lateinit lets the callback refer to its own launcher so it can unregister. The random
        // key gives each click its own one-shot registration.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activityResultRegistry.register(
            UUID.randomUUID().toString(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            // Unregistering first frees the registration whatever the outcome, so registrations do
            // not pile up across clicks.
            launcher.unregister()
            // Only denied entries are kept, so an empty result counts as full consent. On Android
            // 10 and above the request array is empty, so the map is empty and the image is saved.
            val mapNoAuthorized = it.filterNot { auth ->
                auth.value
            }
            if (mapNoAuthorized.isEmpty()) {
                viewToBitmap {
                    saveBitmapFile(it)
                }
            } else {
                toast(getLocalStr("thank_card_image_activity_need_permission"))
            }
        }
        // From Android 10 the picture library takes the image without it (and from Android 13 it
        // is never granted), so nothing is asked there.
        launcher.launch(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf() else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    /**
     * 视图转bitmap，Canvas绘制失败时改用PixelCopy截图
     */
    private fun viewToBitmap(onFinish: (Bitmap?) -> Unit) {
        try {
            // The bitmap has the view's current pixel size, so the view must already be laid out.
            // A zero width or height makes createBitmap throw, which sends control to the
            // fallback.
            val bitmap = screenShootView!!.run {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            }
            // Drawing the view hierarchy onto a Canvas is tried first. It runs and returns
            // synchronously.
            screenShootView!!.draw(Canvas(bitmap))
            onFinish(bitmap)
        } catch (e: Exception) {
            // PixelCopy with a Window needs Android 8.0 (API 26), so the fallback only runs from
            // that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val bitmap = screenShootView!!.run {
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                }
                val locationFromWindows = IntArray(2)
                screenShootView!!.getLocationInWindow(locationFromWindows)

                // Turns the view's position into window coordinates for the copy. For example, a
                // view at (0,120) sized 1080×1512 gives the rect (0,120,1080,1632).
                val rect = Rect(
                    locationFromWindows[0],
                    locationFromWindows[1],
                    locationFromWindows[0] + screenShootView!!.width,
                    locationFromWindows[1] + screenShootView!!.height
                )
                PixelCopy.request(
                    window,
                    rect,
                    bitmap,
                    {
                        // On success the filled bitmap is passed on; any other result code passes
                        // null, so the save step stores nothing.
                        if (it == PixelCopy.SUCCESS) {
                            onFinish(bitmap)
                        } else {
                            onFinish(null)
                        }
                    },
                    Handler(Looper.getMainLooper())
                )
            }
        }

    }

    private fun showShareDialog() {
        // The first action opens the post screen with the uploaded key; the second action does
        // nothing.
        ThankCardShareDialog(
            {
                UIHelper.gotoPublishPostActivity(this, null, uploadKey)
            },
            {
            }
        ).show(this)
    }

    internal suspend fun uploadBitmap(bitmap: Bitmap?):String {
        // The name uses the current milliseconds, and the file is written into the app cache
        // directory.
        val tempFile = File(cacheDir,"temp_${System.currentTimeMillis()}.jpg")
        tempFile.createNewFile()
        val baos = ByteArrayOutputStream()
        // JPEG at quality 100 goes into memory first. A null bitmap leaves the buffer empty, so a
        // zero-byte file is uploaded.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val bs = baos.toByteArray()
        var fos: FileOutputStream? = null
        // Open and write errors are only printed, and the Uri is still built and uploaded below
        // whatever was written.
        try {
            fos = FileOutputStream(tempFile)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        try {
            fos?.write(bs)
            fos?.flush()
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        val fileUri = FileProvider.getUriForFile(
            this,
            "cn.bririvel.fileprovider",
            tempFile
        )
        val items = UploadHelper.uploadFiles(this, arrayListOf(fileUri))
        // Returns the first component of the first uploaded item, or an empty string when the
        // upload gives back no list.
        return items?.get(0)?.first ?: ""
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        /**状态栏主题*/
        val systemUiController = rememberSystemUiController()
        // White system bars with dark icons, applied on each composition of the layout.
        systemUiController.setSystemBarsColor(
            color = Color.White,
            darkIcons = true
        )
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBar(getLocalStr("thank_card_image_activity_title"), haveLine = true)

            // A null overscroll configuration turns off the overscroll effect for the card area.
            CompositionLocalProvider(
                LocalOverscrollConfiguration provides null
            ) {

                Content()

            }
            // Two equal-weight buttons separated by 27dp: save on the left and share on the right.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(27.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The border comes before the click and the padding, so the whole padded pill is
                // clickable. RoundedCornerShape(50) rounds by 50 percent, giving full pill ends.
                Text(
                    text = getLocalStr("thank_card_image_activity_save_image"),
                    modifier = Modifier
                        .weight(1f)
                        .border(
                            1.dp,
                            ColorPrimary,
                            RoundedCornerShape(50)
                        )
                        .setClick {
                            saveImageToLocal()
                        }
                        .padding(vertical = 15.dp),
                    color = ColorPrimary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )

                PrimaryBtn(
                    modifier = Modifier.weight(1f),
                    getLocalStr("thank_card_image_activity_share"),
                    fontSize = 14.sp,
                    onClick = {
                    showShareDialog()
                })
            }
        }
    }

    @Composable
    internal fun Content() {
        // The factory runs once per view creation and records the view, so every capture reads
        // this classic View rather than the surrounding Compose tree.
        AndroidView(
            factory = {
                ScreenShotView(it).also { shotView ->
                    screenShootView = shotView
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
    }

    @Composable
    private fun ScreenShotContent() {
        // The 0.7 width-to-height ratio sets the card's height from the screen width. For example,
        // 1000px wide gives about 1429px tall, and the captured bitmap has that size.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.7f)
                .clip(RoundedCornerShape(16.dp))
        ) {
            AsyncImage(
                model = cardInfo?.material?.get(bgIndex.toString()),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
            ) {
                // Weight 1 gives this column all the height the footer row leaves free.
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1F)) {
                    // The 134dp photo appears only when an imageUrl extra was passed.
                    if(imageUrl.isNotEmpty()) {
                        AsyncImage(
                            model = imageUrl,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 12.dp)
                                .height(134.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop
                        )
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                Color.Black.copy(alpha = 0.1F),
                                RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 16.dp, vertical = 12.dp)
                    ) {
                        Text(text = "$name:", color = TextBlack, fontSize = 12.sp)
                        Text(
                            text = tagStr,
                            modifier = Modifier.padding(top = 12.dp),
                            color = TextBlack,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = remark,
                            modifier = Modifier.padding(top = 16.dp),
                            color = TextBlack,
                            fontSize = 14.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = "from ${UserHelper.getUserInfo()?.account?.nickName}",
                            modifier = Modifier
                                .align(Alignment.End)
                                .padding(top = 16.dp),
                            color = TextBlack,
                            fontSize = 12.sp
                        )
                    }
                }

                Row(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .background(
                            Color.Black.copy(alpha = 0.1F),
                            RoundedCornerShape(8.dp)
                        )
                        .padding(4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model = "https://cdn.example/logo.png",
                        contentDescription = null,
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(6.dp))
                    )
                    Column(
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .weight(1f)
                    ) {
                        Text(
                            text = cardInfo?.extension?.thanksCardWatermark ?: "",
                            color = Color.White,
                            fontSize = 12.sp
                        )
                        // Calendar months count from 0, hence the + 1: January reads as month 1.
                        // The date is read when the card is composed.
                        val calendar = Calendar.getInstance()
                        val dateStr =
                            "${calendar.get(Calendar.YEAR)}/${calendar.get(Calendar.MONTH) + 1}/${
                                calendar.get(
                                    Calendar.DAY_OF_MONTH
                                )
                            }"
                        Text(
                            text = dateStr,
                            modifier = Modifier.padding(top = 4.dp),
                            color = Color.White,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
    }

    /**
     * An AbstractComposeView wraps the card's Compose content in a real View, so View.draw and
     * PixelCopy can capture it. It is an inner class so the content can read the activity's
     * fields.
     */
    private inner class ScreenShotView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : AbstractComposeView(context, attrs, defStyleAttr) {
        @Composable
        override fun Content() {
            ScreenShotContent()
        }
    }

}
