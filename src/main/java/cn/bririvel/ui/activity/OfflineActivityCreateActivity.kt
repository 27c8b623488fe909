/*
 * Builds a Compose form for creating an offline activity and posts it to the server.
 * afterViewAttach loads the city list into cityList, which both the city dialog and submit read
 * later. The composables read and write MutableState fields owned by the activity. The pickers
 * write formatted strings into those fields, and submit turns them into a
 * CreateOfflineActivityRequestB. Submitting runs checkInput first and then the request; only a
 * non-null response leads to the toast, the refresh listeners and finish().
 */
package cn.bririvel.ui.activity

import android.os.Bundle
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import cn.bririvel.R
import cn.bririvel.bean.CreateOfflineActivityRequestB
import cn.bririvel.bean.OfflineActivityCityItemB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.moduleTitle
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.WheelLinkSelectDialog
import cn.bririvel.ui.dialog.WheelSelectDialog
import cn.bririvel.ui.weight.DivideLine
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.TitleBar
import cn.bririvel.util.GlobalEventHelper
import cn.bririvel.util.UIHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * Screen that owns all form state; the composables below share these fields instead of passing
 * values around.
 */
class OfflineActivityCreateActivity : BaseActivity() {

  /**
   * data is the image shown in the picker and sent as the picture; banner is the image sent inside
   * bannerJson.
   */
  private class BannerItem(val data: String, val banner: String)

  /**
   * Fixed banner choices; selectBannerIndex indexes into this list, so the first entry is the
   * default selection.
   */
  private val bannerList = arrayListOf(
    BannerItem(
      data = "https://coame-public.oss-cn-hangzhou.aliyuncs.com/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E9%A3%9E%E7%9B%98.png",
      banner = "https://coame-public.oss-cn-hangzhou.aliyuncs.com/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E9%A3%9E%E7%9B%98%E5%88%97%E8%A1%A8%E5%9B%BE.png"
    ),
    BannerItem(
      data = "https://coame-public.oss-cn-hangzhou.aliyuncs.com/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E8%B7%91%E6%AD%A5.png",
      banner = "https://coame-public.oss-cn-hangzhou.aliyuncs.com/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E8%B7%91%E6%AD%A5%E5%88%97%E8%A1%A8%E5%9B%BE.png"
    ),
    BannerItem(
      data = "https://coame-public.oss-cn-hangzhou.aliyuncs.com/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E7%AF%AE%E7%90%83.png",
      banner = "https://coame-public.oss-cn-hangzhou.aliyuncs.com/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E7%AF%AE%E7%90%83%E5%88%97%E8%A1%A8%E5%9B%BE.png"
    ),
    BannerItem(
      data = "https://coame-public.oss-cn-hangzhou.aliyuncs.com/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E4%B9%92%E4%B9%93%E7%90%83.png",
      banner = "https://coame-public.oss-cn-hangzhou.aliyuncs.com/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E4%B9%92%E4%B9%93%E7%90%83%E5%88%97%E8%A1%A8%E5%9B%BE.png"
    ),
    BannerItem(
      data = "https://coame-public.oss-cn-hangzhou.aliyuncs.com/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E8%B6%B3%E7%90%83.png",
      banner = "https://coame-public.oss-cn-hangzhou.aliyuncs.com/%E5%8F%91%E7%8E%B0%E9%A1%B5%E5%81%A5%E5%BA%B7%E5%B7%A5%E5%85%B7/%E8%B6%B3%E7%90%83%E5%88%97%E8%A1%A8%E5%9B%BE.png"
    ),
  )

  /**
   * Filled once, asynchronously, by afterViewAttach; it stays empty until that request returns,
   * and stays empty if it fails.
   */
  private val cityList = ArrayList<OfflineActivityCityItemB>()

  /**
   * Starts at 0, so one banner is always selected; submit reads bannerList at this index without a
   * bounds check.
   */
  private val selectBannerIndex = mutableStateOf(0)

  /**
   * Form fields are Compose state so edits redraw the screen; an empty string means "not filled"
   * to checkInput.
   */
  private val titleInput = mutableStateOf("")
  /**
   * Internal rather than private, so other code in the same module can read or assign the
   * description.
   */
  internal val descInput = mutableStateOf("")
  /**
   * Holds "province city" joined by one space; submit splits on that space to find the city.
   */
  internal val selectCity = mutableStateOf("")
  private val addressInput = mutableStateOf("")
  /**
   * Holds "yyyy/MM/dd HH:mm" as written by showDatePickerDialog, the same pattern submit and
   * checkInput parse.
   */
  private val startTime = mutableStateOf("")
  private val endTime = mutableStateOf("")
  /**
   * Holds either the localized "unlimit" label or a number "1".."50" from showMemberCntPicker.
   */
  private val memberCnt = mutableStateOf("")
  private var selectCityId = 0
  /**
   * Defaults to on; sent as autoJoin.
   */
  private val selfJoin = mutableStateOf(true)
  private val haveContact = mutableStateOf(false)
  /**
   * 0 means the wechat option (sent as "wx"), 1 means phone (sent as "phone"); ContactTypeItem
   * writes it.
   */
  private val contactType = mutableStateOf(0)
  private val contactInput = mutableStateOf("")

  /**
   * Starts the city list request as soon as the view is attached, so the city picker has data by
   * the time it is usually opened.
   */
  override fun afterViewAttach(savedInstanceState: Bundle?) {
    mainScope.launch {
      val response = RetrofitHelper.requestAsync({
        val service = it.create(ApiService::class.java)
        service.getOfflineActivityCityList()
      }).await()
      // A null response leaves cityList empty, and null data adds nothing, so the city dialog then
      // offers no entries.
      response?.let {
        cityList.addAll(it.data ?: arrayListOf())
      }
    }
  }



  @Composable
  override fun Layout() {
    // Sets status and navigation bars to white with dark icons to match the white title bar.
    rememberSystemUiController().apply {
      setSystemBarsColor(Color.White, darkIcons = true)
    }
    Column(
      modifier = Modifier
        .fillMaxSize()
        .background(Color.White)
    ) {
      TitleBar(
        title = getLocalStr("offline_activity_create_activity_title"),
      )

      // Providing null disables the overscroll effect for the scrolling column inside.
      CompositionLocalProvider(
        LocalOverscrollConfiguration provides null
      ) {
        // One vertical scroll holds every section, so the whole form scrolls together with the
        // submit button at the end.
        Column(
          modifier = Modifier.fillMaxSize().background(Color(0xFFF7F7F7)).verticalScroll(
            rememberScrollState()
          )
        ) {
          // banner
          BannerSelector()

          // basic info
          BasicInfoInput()

          // contact
          ContactInput()

          Text(
            text = getLocalStr("offline_activity_create_activity_hint"),
            modifier = Modifier.padding(top = 12.dp).align(Alignment.CenterHorizontally),
            color = TextLightGray,
            fontSize = 10.sp
          )

          PrimaryBtn(
            modifier = Modifier.fillMaxWidth()
              .padding(start = 16.dp, end = 16.dp, top = 26.dp, bottom = 20.dp),
            text = getLocalStr("offline_activity_create_activity_confirm"),
            onClick = {
              mainScope.launch {
                // submit is a suspend function, so the click launches it in mainScope; repeated
                // taps each start a new submit.
                submit()
              }
            }
          )

        }
      }

    }
  }

  @Composable
  private fun BannerSelector() {
    // Modifier order matters: vertical padding sits outside the horizontal scroll, while the
    // horizontal padding sits inside it and scrolls with the images.
    Row(
      modifier = Modifier.fillMaxWidth().background(Color.White)
        .padding(vertical = 16.dp)
        .horizontalScroll(
          rememberScrollState()
        )
        .padding(horizontal = 16.dp),
      horizontalArrangement = Arrangement.spacedBy(16.dp),
      verticalAlignment = Alignment.Top
    ) {
      // The index is captured per item, so tapping the third image stores 2 in selectBannerIndex.
      bannerList.forEachIndexed { index, data ->
        AsyncImage(
          model = data.data,
          contentDescription = null,
          modifier = Modifier.size(293.dp, 188.dp)
              .clip(RoundedCornerShape(8.dp))
            .border(
              2.dp,
              if (selectBannerIndex.value == index) ColorPrimary else Color.Transparent,
              RoundedCornerShape(8.dp)
            )
            .setClick {
              // Changing the index redraws every item, moving the primary-colored border to the
              // tapped banner.
              selectBannerIndex.value = index
            },
          contentScale = ContentScale.Crop
        )
      }
    }
  }

  @Composable
  private fun BasicInfoInput() {
    // The outer padding acts as a margin, the background then fills a rounded card, and the inner
    // padding insets its content.
    Column(
      modifier = Modifier.fillMaxWidth()
        .padding(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 0.dp)
        .background(Color.White, RoundedCornerShape(12.dp))
        .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp)
    ) {
      Text(
        text = getLocalStr("offline_activity_create_activity_basic"),
        color = TextBlack,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
      )

      // title input
      InputItem(
        title = getLocalStr(
          "offline_activity_create_activity_title_input"
        ),
        hint = getLocalStr(
          "offline_activity_create_activity_title_hint"
        ),
        state = titleInput
      )

      DivideLine(color = Color(0xFFF7F7F7))

      // description input
      ClickItem(
        title = getLocalStr("offline_activity_create_activity_desc"),
        hint = getLocalStr(
          "offline_activity_create_activity_desc_hint"
        ),
        state = descInput,
        onClick = {
          UIHelper.gotoOfflineActivityCreateDescActivity(
            this@OfflineActivityCreateActivity,
            descInput.value,
            onResult = OfflineActivityCreateActivityDescResult(this@OfflineActivityCreateActivity)
          )
        }
      )

      // city
      ClickItem(
        title = getLocalStr("offline_activity_create_activity_city"),
        hint = getLocalStr(
          "offline_activity_create_activity_city_hint"
        ),
        state = selectCity,
        onClick = {
          val list = cityList.map {
            // Each province becomes a pair of its name and its city names, with nulls turned into
            // empty strings. The list is built from cityList at click time, so it shows whatever
            // has loaded so far.
            Pair(it.pro?.province ?: "", it.citys?.map { city -> city.city ?: "" } ?: arrayListOf())
          }
          WheelLinkSelectDialog(
            list, onSelect = { province, city ->
              // "province city"; submit() reads the city back from the second part
              val select = "$province $city"
              selectCity.value = select
            }
          ).show(this@OfflineActivityCreateActivity)
        }
      )

      DivideLine(color = Color(0xFFF7F7F7))

      // address input
      InputItem(
        title = getLocalStr("offline_activity_create_activity_address"),
        hint = getLocalStr(
          "offline_activity_create_activity_address_hint"
        ),
        state = addressInput,
        maxLength = 140
      )

      DivideLine(color = Color(0xFFF7F7F7))

      // start
      ItemLayout(title = getLocalStr("offline_activity_create_activity_start")) {
        // Row for the start setting; it has a title but no state of its own here.
        OfflineActivityCreateStartDefaultText()
      }

      DivideLine(color = Color(0xFFF7F7F7))

      // start time
      ClickItem(
        title = getLocalStr("offline_activity_create_activity_start_time"),
        hint = getLocalStr(
          "offline_activity_create_activity_start_time_hint"
        ),
        state = startTime,
        onClick = {
          showDatePickerDialog(startTime)
        }
      )

      DivideLine(color = Color(0xFFF7F7F7))

      // end
      ClickItem(
        title = getLocalStr("offline_activity_create_activity_end_time"),
        hint = getLocalStr(
          "offline_activity_create_activity_end_time_hint"
        ),
        state = endTime,
        onClick = {
          showDatePickerDialog(endTime)
        }
      )

      DivideLine(color = Color(0xFFF7F7F7))

      // member cnt
      ClickItem(
        title = getLocalStr("offline_activity_create_activity_member_cnt"),
        hint = getLocalStr("offline_activity_create_activity_member_cnt_hint"),
        state = memberCnt,
        onClick = {
          showMemberCntPicker()
        }
      )

      DivideLine(color = Color(0xFFF7F7F7))

      // self join
      Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.TopStart
      ) {
        Text(
          text = getLocalStr("offline_activity_create_activity_me_too"),
          modifier = Modifier.align(Alignment.CenterStart),
          color = TextBlack,
          fontSize = 14.sp,
          fontWeight = FontWeight.Bold
        )
        // The same on/off images act as a toggle switch; the drawable follows selfJoin.
        BasicImage(
          painterResource(if (selfJoin.value) R.drawable.ic_challenge_add_reward_on else R.drawable.ic_challenge_add_reward_off),
          modifier = Modifier.align(Alignment.CenterEnd).size(52.dp, 28.dp).setClick {
            // Flips the flag; the image swaps on the next recomposition because selfJoin is state.
            selfJoin.value = !selfJoin.value
          }
        )
      }
    }
  }

  @Composable
  private fun ContactInput() {
    Column(
      modifier = Modifier.fillMaxWidth()
        .padding(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 0.dp)
        .background(Color.White, RoundedCornerShape(12.dp))
        .padding(start = 16.dp, top = 16.dp, end = 16.dp)
    ) {
      Box(
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp), contentAlignment = Alignment.TopStart
      ) {
        Text(
          text = getLocalStr("offline_activity_create_activity_contact"),
          modifier = Modifier.align(Alignment.CenterStart),
          color = TextBlack,
          fontSize = 14.sp,
          fontWeight = FontWeight.Bold
        )
        // Toggle for whether contact details are sent, drawn with the same on/off images as the
        // self join switch.
        BasicImage(
          painterResource(if (haveContact.value) R.drawable.ic_challenge_add_reward_on else R.drawable.ic_challenge_add_reward_off),
          modifier = Modifier.align(Alignment.CenterEnd).size(52.dp, 28.dp).setClick {
            haveContact.value = !haveContact.value
          }
        )
      }

      // Contact fields appear only when the toggle is on. contactType and contactInput keep their
      // values while hidden, but submit ignores them when the toggle is off.
      if (haveContact.value) {
        Text(
          text = buildAnnotatedString {
            withStyle(SpanStyle(color = Color(0xFFFF2626))) {
              append("* ")
            }
            append(getLocalStr("offline_activity_create_activity_contact_2"))
          },
          color = TextBlack,
          fontSize = 14.sp,
          fontWeight = FontWeight.Bold
        )

        Row(
          modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 12.dp),
          horizontalArrangement = Arrangement.spacedBy(11.dp),
          verticalAlignment = Alignment.Top
        ) {
          // The two options write 0 or 1 into the shared contactType state; the one matching the
          // state is highlighted.
          ContactTypeItem(
            text = getLocalStr("offline_activity_create_activity_wechat"),
            target = 0,
            state = contactType
          )
          ContactTypeItem(
            text = getLocalStr("offline_activity_create_activity_phone"),
            target = 1,
            state = contactType
          )
        }

        DivideLine()

        // Title and hint follow contactType, but both options share contactInput, so text typed
        // for one type remains when the user switches types.
        InputItem(
          title = if (contactType.value == 0) getLocalStr("offline_activity_create_activity_wechat")
          else getLocalStr("offline_activity_create_activity_phone"),
          hint = if (contactType.value == 0) getLocalStr("offline_activity_create_activity_wechat_hint")
          else getLocalStr("offline_activity_create_activity_phone_hint"),
          state = contactInput
        )
      }
    }
  }

  @Composable
  private fun InputItem(
    title: String,
    hint: String,
    state: MutableState<String>,
    maxLength: Int = Int.MAX_VALUE
  ) {
    // Same row layout as the other items, with the text field supplied by
    // OfflineActivityCreateActivityInputItem.
    ItemLayout(title = title) {
      // The helper is built from the state, hint and length limit and then invoked with this
      // RowScope, so it can place itself in the row.
      OfflineActivityCreateActivityInputItem(state, hint, maxLength)(this)
    }
  }

  @Composable
  private fun ClickItem(
    title: String,
    hint: String,
    state: MutableState<String>,
    onClick: () -> Unit,
  ) {
    ItemLayout(title = title) {
      // Shows the stored value when set, otherwise the hint in the muted moduleTitle color; the
      // text itself is the click target.
      Text(
        text = state.value.ifEmpty { hint },
        modifier = Modifier.align(Alignment.CenterVertically).setClick {
          onClick()
        },
        color = if (state.value.isNotEmpty()) TextBlack else moduleTitle,
        fontSize = 14.sp
      )
    }
  }

  @Composable
  private fun RowScope.ContactTypeItem(
    text: String,
    target: Int,
    state: MutableState<Int>
  ) {
    // check is recomputed on each recomposition, so changing state re-styles both items at once.
    val check = target == state.value
    // weight(1f) gives each option an equal share of the row; the click area sits before the
    // vertical padding, so that padding is clickable too.
    Text(
      text = text,
      modifier = Modifier.weight(1f).background(
        if (check) ColorPrimary else Color.White, RoundedCornerShape(8.dp)
      ).border(
        1.dp, if (check) Color.Transparent else Color(0xFFE5E5E5), RoundedCornerShape(8.dp)
      ).setClick { state.value = target }
        .padding(vertical = 7.dp),
      color = if (check) Color.White else TextLightGray,
      textAlign = TextAlign.Center,
      fontSize = 14.sp
    )
  }

  @Composable
  private fun ItemLayout(
    title: String,
    content: @Composable RowScope.() -> Unit
  ) {
    // Shared row layout: a red "* " before the bold title marks every item as required, then the
    // item's own content.
    Row(
      modifier = Modifier.fillMaxWidth()
        .padding(vertical = 20.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Text(
        text = buildAnnotatedString {
          withStyle(SpanStyle(Color(0xFFFF2626))) {
            append("* ")
          }
          append(title)
        },
        color = TextBlack,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
      )
      content()
    }
  }


  /**
   * Validates the form, builds the request from the state fields, sends it, and on success
   * notifies listeners and closes the screen.
   */
  internal suspend fun submit() {
    // Stops before any network call when checkInput has already shown a hint toast.
    if (checkInput().not()) return
      // The request is built inside the request lambda, so the date parsing below runs when the
      // request runs.
      RetrofitHelper.requestAsync({
        // Must match what showDatePickerDialog writes; checkInput already parsed both times with
        // this same pattern.
        val timeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
        val service = it.create(ApiService::class.java)
        // Server format; a picked "... 09:30" is sent as "... 09:30:00", since the picker has no
        // seconds.
        val sendFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val request = CreateOfflineActivityRequestB().apply {
          activityDescription = descInput.value
          address = addressInput.value
          autoJoin = selfJoin.value
          bannerJson = CreateOfflineActivityRequestB.BannerJson().apply {
            data = bannerList[selectBannerIndex.value].banner
            type = "image"
          }
          category = "offline"
          contactSwitchStatus = if (haveContact.value) "on" else "off"
          // Contact details are sent only when the toggle is on, as a single entry with an empty
          // nickname; otherwise contacts is null.
          contacts = if (haveContact.value) {
            CreateOfflineActivityRequestB.Contact().apply {
              contactsNickName = ""
              contactDetails = arrayListOf<CreateOfflineActivityRequestB.ContactDetail>().apply {
                add(CreateOfflineActivityRequestB.ContactDetail().apply {
                  contactType = if (this@OfflineActivityCreateActivity.contactType.value == 0) "wx" else "phone"
                  target = contactInput.value
                })
              }
            }
          } else null
          createMode = "individual"
          // The sign-up time is the moment of submitting, not a value from the form.
          setGmtSignUp(sendFormat.format(System.currentTimeMillis()))
          setGmtStart(sendFormat.format(timeFormat.parse(startTime.value)))
          setGmtEnd(sendFormat.format(timeFormat.parse(endTime.value)))
          joinMode = "person"
          // The "unlimit" label is sent as an empty string; any other choice is sent as its number
          // text, for example "20".
          memberCnt = if (this@OfflineActivityCreateActivity.memberCnt.value == getLocalStr("offline_activity_create_activity_unlimit")) "" else this@OfflineActivityCreateActivity.memberCnt.value
          setPicture(bannerList[selectBannerIndex.value].data)
          status = "online"
          title = titleInput.value
          // From "province city" the part after the space is the city name; the id comes from the
          // first city with that name across all provinces, or null if none matches.
          venue = selectCity.value.split(" ").let { city ->
            val allCity = ArrayList<OfflineActivityCityItemB.CityB>()
            // Flattens every province's cities into one list so the search ignores the province.
            cityList.forEach {
              allCity.addAll(it.citys ?: arrayListOf())
            }
            allCity.firstOrNull { city[1] == it.city }?.locId
          }
        }
        val body = request.toRequestBody()
        service.createOfflineActivity(body)
      }, activity = this).await() ?: return
      // Reached only when await() returned non-null; a null result returns from submit, so the
      // screen stays open with its input kept.
      toast(getLocalStr("offline_activity_create_activity_success"))
      // Runs every registered refresh callback; null entries are skipped through the safe call.
      GlobalEventHelper.refreshOfflineActivityListEvent.forEach {
        it?.invoke()
      }
      // Finishes only after the listeners are notified.
      finish()
  }

  /**
   * Returns false after showing a toast on the first failed rule: missing required fields, a
   * missing contact while the toggle is on, or a start after the end.
   */
  private fun checkInput(): Boolean {
    // Every text field except the contact counts as required; each holds an empty string until it
    // is filled or picked.
    if (titleInput.value.isEmpty() ||
        descInput.value.isEmpty() ||
        selectCity.value.isEmpty() ||
        addressInput.value.isEmpty() ||
        startTime.value.isEmpty() ||
        endTime.value.isEmpty() ||
        memberCnt.value.isEmpty()
    ) {
      toast(getLocalStr("offline_activity_create_activity_hint_1"))
      return false
    }
    // Reuses the same hint as the check above, since the contact becomes required once the toggle
    // is on.
    if (haveContact.value && contactInput.value.isEmpty()) {
      toast(getLocalStr("offline_activity_create_activity_hint_1"))
      return false
    }
    // Same pattern as the picker output. A start equal to the end passes; only a start strictly
    // later than the end is rejected.
    val timeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
    if ((timeFormat.parse(startTime.value)?.time ?: 0L) > (timeFormat.parse(endTime.value)?.time ?: 0L)) {
      toast(getLocalStr("offline_activity_create_activity_hint_2"))
      return false
    }
    return true
  }

  // 弹出日期选择对话框
  private fun showDatePickerDialog(target: MutableState<String>) {
    // 使用Calendar获取当前日期和时间
    val calendar = Calendar.getInstance()
    // Date values carry no time; the chosen time is appended later as "HH:mm".
    val format = SimpleDateFormat("yyyy/MM/dd")
    // Fourteen dates. The calendar moves forward before each format, so the list starts tomorrow,
    // not today.
    val dateList = ArrayList<String>()
    (1..14).forEach { 
      // Mutates the same calendar each iteration, so each pass moves one more day ahead.
      calendar.add(Calendar.DATE, 1)
      dateList.add(format.format(calendar.time))
    }
    val timeList = ArrayList<String>()
    (18..42).forEach { 
      // Hours below 10 get a leading zero, so every value stays "HH:mm" and is readable by the
      // parsing in checkInput and submit.
      timeList.add("${if(it/2 < 10) "0${it/2}" else "${it/2}"}:${if (it%2 == 0) "00" else "30"}")
    }
    // Joins the two picks with a space into "yyyy/MM/dd HH:mm" and stores it in whichever state
    // field was passed in.
    WheelSelectDialog(dateList, timeList, onSelect = {date, time ->
      target.value = "$date ${time}"
    }).show(this)
  }

  /**
   * Offers the "unlimit" label first, then "1" to "50", 51 choices in all.
   */
  private fun showMemberCntPicker() {
    val list = ArrayList<String>().apply {
      add(getLocalStr("offline_activity_create_activity_unlimit"))
      (1..50).forEach { 
        add("$it")
      }
    }
    // Single-list dialog; only the first selected value is used and stored as shown.
    WheelSelectDialog(datas = list, onSelect = {s1, s2 -> 
      memberCnt.value = s1
    }).show(this)
  }



}
