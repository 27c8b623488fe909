/*
 * Collects the sign-off for a thank-you card: a tag picked from a wheel, an optional picture, a
 * name and a message. The card and its background index arrive through the intent, and the chosen
 * tag, image URL and inputs are kept in fields; the text and image fields are Compose state, so
 * the screen redraws as they change. A gallery picture goes through the system crop screen before
 * upload, while a camera photo is uploaded directly, and only the returned URL is kept. The next
 * button checks name and message, passes every collected value to the image screen and closes this
 * one.
 */
package cn.bririvel.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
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
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import cn.bririvel.R
import cn.bririvel.bean.ThankCardListB
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.ImageSelectDialog
import cn.bririvel.ui.weight.CustomWheelView
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.UIHelper
import cn.bririvel.util.UploadHelper
import coil.compose.AsyncImage
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.BasicInput
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * 谢谢你卡片落款&送出
 */
class ThankCardWriteActivity : BaseActivity() {
    private var cardInfo: ThankCardListB? = null
    private var bgIndex = 0
    private var nameInput = mutableStateOf("")
    private var remarkInput = mutableStateOf("")
    private var imageUrl = mutableStateOf("")
    /**
     * This state object is read by the scrolling column and also handed to the wheel view.
     * Whatever the wheel writes into it switches vertical scrolling of the content on or off.
     */
    private val isScrollEnable = mutableStateOf(true)
    /**
     * Holds the tag text that is sent on. It starts as the value under key "0" of the card's tag
     * map, or empty, and is replaced whenever the wheel reports a selection.
     */
    private var selectWheelText = ""

    /**
     * Runs before the layout is built, so the card and background index are already set when the
     * wheel's update block first reads them.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        cardInfo = intent.getSerializableExtra("cardInfo") as ThankCardListB
        bgIndex = intent.getIntExtra("bgIndex", 0)
        selectWheelText = cardInfo?.tag?.get("0") ?: ""
    }

    /**
     * Gallery choices go through cropImage before upload. Camera shots skip cropping and go
     * straight to uploadFiles.
     */
    private fun showImageSelectDialog() {
        ImageSelectDialog(
            onSelectFile = {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*";//相片类型

                //处理返回数据
                val callBack = UUID.randomUUID().toString()
                lateinit var launcher: ActivityResultLauncher<Intent>
                launcher = activityResultRegistry.register(callBack, ActivityResultContracts.StartActivityForResult()) {
                    // Each launch registers its own one-shot entry under a random key and drops it
                    // here. This keeps repeated picks from piling up entries in the registry. The
                    // launcher is declared lateinit so this callback can refer to it.
                    launcher.unregister()
                    if (it.resultCode == Activity.RESULT_OK && it.data?.data != null) {
                        // Only the first picked URI is forwarded, and only on RESULT_OK with a
                        // non-null data URI. A cancelled pick does nothing.
                        cropImage(arrayListOf(it.data!!.data!!))
                    }
                }
                launcher.launch(intent)
            },
            onTakePhoto = {
                //拍摄照片
                UploadHelper.startTakePhoto(this) { uri ->
                    uploadFiles(arrayListOf(uri))
                }
            }
        ).show(this)
    }

    /**
     * 裁剪图片并保存
     *
     * @param [uriList]
     */
    fun cropImage(uriList: ArrayList<Uri>) {
        // The timestamp in the name gives each crop its own file in the external cache, so a new
        // crop does not overwrite the previous output.
        val cropFile = File(externalCacheDir, "crop" + System.currentTimeMillis() + ".jpg")
        val contentUri = FileProvider.getUriForFile(this, "cn.bririvel.fileprovider", cropFile)
        var intent = Intent("com.android.camera.action.CROP")
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        intent.setDataAndType(uriList[0], "image/*")
        intent.putExtra("crop", "true")
        //对应下面的outputX和outputY，为裁剪框的宽高比
        intent.putExtra("aspectX", 311)
        // The crop frame keeps a 311:144 ratio. This matches the 144dp height of the picture box
        // in Content.
        intent.putExtra("aspectY", 144)
        //输出图像大小。对应上面的宽高比，否则压缩裁剪后的图片
        intent.putExtra("outputX", 622)
        // These values are exactly twice the aspect values: 311×2 = 622 and 144×2 = 288. The ratio
        // is therefore unchanged and no further squeeze happens.
        intent.putExtra("outputY", 288)


        // 输出的地址,需要读写权限
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        // The flags grant only the data and clip uris, so the output uri is also the clip.
        intent.clipData = ClipData.newRawUri("", contentUri)
        // No bitmap comes back in the result. The cropped image is read from contentUri, which the
        // crop screen writes to.
        intent.putExtra("return-data", false)
        //保存图片的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        //处理返回数据
        val callBack = UUID.randomUUID().toString()
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = activityResultRegistry.register(callBack, ActivityResultContracts.StartActivityForResult()) {
            launcher.unregister()
            // On success the FileProvider URI of the crop file is uploaded, not the original
            // gallery URI. Any other result code leaves the current image as it was.
            if (it.resultCode == Activity.RESULT_OK) {
                uploadFiles(arrayListOf(contentUri))
            }
        }
        launcher.launch(intent)
    }

    /**
     * 调用多图上传
     *
     * @param [uriList]
     */
    fun uploadFiles(uriList: ArrayList<Uri>) {
        // The upload runs in the activity's mainScope coroutine, and the progress dialog covers
        // it.
        mainScope.launch {
            showProgressDialog()
            // A null result from the helper is treated like an empty list.
            var pairList = UploadHelper.uploadFiles(this@ThankCardWriteActivity, uriList) ?: arrayListOf()
            // Only the first pair's first element is used as the image URL. An empty result sets
            // the URL to "", which hides any earlier picture and brings back the upload
            // placeholder.
            imageUrl.value = if (pairList.size > 0) pairList[0].first else ""
            Log.e("wuuuuuu", "pairList.size = ${pairList.size}")
            hideProgressDialog()
        }
    }

    /**
     * 输入校验
     *
     * @return [Boolean]
     */
    private fun checkInput(): Boolean {
        // Empty means zero characters, so a name made only of spaces passes. The name is checked
        // before the message, and only the first failure is shown as a toast.
        if (nameInput.value.isEmpty()) {
            //请填写姓名
            toast(getLocalStr("thank_card_write_activity_hint_1"))
            return false
        }
        if (remarkInput.value.isEmpty()) {
            //请填写暖心寄语
            toast(getLocalStr("thank_card_write_activity_hint_2"))
            return false
        }
        return true
    }

    /**
     * 提交数据
     */
    private fun submit() {
        // cardInfo is set in beforeViewAttach and not cleared afterwards. finish() drops this
        // screen, so going back from the next screen skips it.
        UIHelper.gotoThankCardImageActivity(this, cardInfo!!, bgIndex, selectWheelText, imageUrl.value, nameInput.value, remarkInput.value)
        finish()
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Layout() {
        // Sets white system bars with dark icons on every composition of the layout.
        rememberSystemUiController().setSystemBarsColor(Color.White, true)

        Column(
            Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            TitleBar(
                title = getLocalStr("thank_card_write_activity_title")
            )

            // Providing null turns off the overscroll effect for the content column inside.
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                //内容
                Column(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState(), isScrollEnable.value)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Content()
                }
            }


            PrimaryBtn(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                //下一步
                text = getLocalStr("thank_card_write_activity_next"),
                fontSize = 14.sp,
                onClick = {
                if (checkInput()) {
                    // submit is reached only after checkInput returns true.
                    submit()
                }
            })
        }
    }

    @Composable
    fun Content() {
        Text(
            text = getLocalStr("thank_card_write_activity_hint_3"),
            color = TextBlack,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // The tag wheel sits at the top of the scrolling content, above the picture and text
        // inputs.
        DateSelectorWheel(
            Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
        )
        Text(
            text = getLocalStr("thank_card_write_activity_hint_4"),
            modifier = Modifier.padding(top = 20.dp),
            color = TextBlack,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Column(
            Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .background(Color(0xFFF7F7F7), RoundedCornerShape(16.dp))
                .padding(16.dp)
        ) {
            // The whole grey box is the tap target for choosing a picture, whether or not one is
            // already shown. Tapping again replaces the current picture.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(144.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFFEEEEEE))
                    .setClick { showImageSelectDialog() }
            ) {
                // Reading imageUrl here makes the box recompose when an upload finishes, switching
                // from the placeholder to the loaded picture.
                if (imageUrl.value.isNotEmpty()) {
                    //已上传图片
                    AsyncImage(imageUrl.value, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    //默认未上传状态
                    Column(
                        Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        //上传图片图标
                        BasicImage(painterResource(R.drawable.ic_thank_card_upload_image), null, Modifier.size(24.dp, 18.dp), contentScale = ContentScale.Crop)

                        Text(
                            //上传图片
                            text = getLocalStr("thank_card_write_activity_upload"),
                            modifier = Modifier.padding(top = 4.dp),
                            color = TextGray,
                            fontSize = 12.sp
                        )
                    }
                }

            }
            BasicInput(
                nameInput,
                hint = getLocalStr("thank_card_write_activity_name"),
                textStyle = TextStyle(fontSize = 12.sp),
                hintColor = TextLightGray,
                checkInput = { text ->
                    text.trimIndent().length < 9
                },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp) //姓名
            )
            // Draws an 80dp by 1dp grey rule under the name field.
            Spacer(
                Modifier
                    .padding(top = 4.dp)
                    .size(80.dp, 1.dp)
                    .background(Color(0xFFE5E5E5))
            )
            // The message is limited to 50 characters and grows from a minimum of 46dp.
            BasicInput(
                remarkInput,
                hint = getLocalStr("thank_card_write_activity_hint_6"),
                maxLength = 50,
                hintColor = TextLightGray,
                textStyle = TextStyle(fontSize = 12.sp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp) //暖心寄语
                    .heightIn(min = 46.dp)
            )
        }
    }

    /**
     * 卡片标签选择滚轮
     *
     * @param [modifier]
     */
    @Composable
    private fun DateSelectorWheel(modifier: Modifier) {
        // The factory builds the wheel view once. The update block can run again on recomposition,
        // and each run installs a fresh adapter and listener over the same list.
        AndroidView(
            factory = {
                val view = CustomWheelView(this@ThankCardWriteActivity, isScrollEnable)
                view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                view.setCyclic(false)
                view.setTextColorCenter(0xFFFF5733.toInt())
                view.setTextColorOut(0xFF666666.toInt())
                view.setTextSize(16f) //文字大小
                view.setAlphaGradient(true) //是否渐变透明

                return@AndroidView view
            },
            modifier = modifier,
            update = { wheelView ->
                val list = cardInfo?.tag?.toList()?.map { it.second } ?: listOf()
                wheelView.setAdapter(ArrayWheelAdapter(list))
                wheelView.setOnItemSelectedListener {
                    // The listener index points into the list of the map's values, in the map's
                    // iteration order. The same list built in this update run is used for both the
                    // adapter and the lookup, so they stay in step.
                    selectWheelText = list[it]
                }
            }
        )

    }
}
