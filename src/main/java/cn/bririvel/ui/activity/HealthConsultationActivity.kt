/*
 * Shows a screen for booking a health consultation. It loads the user's remaining consultation
 * count, any current booking and the coach categories, then lays out a header, a tab row and one
 * pager page per category. Each page owns a HealthConsultationPagerViewModel, keyed by its page
 * index, which loads that category's members and tracks the selected one. Booking runs from the
 * submit button through a READ_PHONE_STATE request, a phone-number page and a day-and-slot wheel
 * dialog to subscribeConsultation. The card for an existing booking opens a dialog to change the
 * slot, change the phone or cancel. Each successful write calls refreshDate, which reloads the
 * screen data and the current page's member list.
 */
package cn.bririvel.ui.activity

import android.Manifest
import android.os.Bundle
import android.telephony.SubscriptionManager
import android.view.WindowManager
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import cn.bririvel.R
import cn.bririvel.bean.HealthConsultationCategoryB
import cn.bririvel.bean.HealthConsultationMemberB
import cn.bririvel.bean.HealthConsultationRecordB
import cn.bririvel.network.ApiService
import cn.bririvel.theme.ColorPrimary
import cn.bririvel.theme.TextBlack
import cn.bririvel.theme.TextGray
import cn.bririvel.theme.TextLightGray
import cn.bririvel.ui.dialog.ConfirmDialog
import cn.bririvel.ui.dialog.HealthConsultationEditDialog
import cn.bririvel.ui.dialog.WheelSelectDialog
import cn.bririvel.ui.weight.PrimaryBtn
import cn.bririvel.ui.weight.SubPrimaryBtn
import cn.bririvel.ui.weight.TabLayout
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jh352160.basic.base.BaseActivity
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.ktx.toRequestBody
import com.jh352160.basic.ktx.toast
import com.jh352160.basic.network.RetrofitHelper
import com.jh352160.basic.view.BasicImage
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID

/**
 * Activity-level state lives in mutableStateOf fields, so network results written from coroutines
 * recompose Layout directly; per-category state lives in the pager view models.
 */
@OptIn(ExperimentalPagerApi::class, ExperimentalFoundationApi::class)
class HealthConsultationActivity : BaseActivity() {

    /**
     * Remaining consultations; stays 0 when the count request returns nothing, and 0 blocks the
     * submit button and switches the header banner to the days-left hint.
     */
    private val consultationCount = mutableStateOf(0)
    /**
     * Null until loaded; Layout draws nothing while this is null or empty.
     */
    private val categoryList = mutableStateOf<ArrayList<HealthConsultationCategoryB>?>(null)
    /**
     * The user's current booking, or null when there is none; its presence decides which header
     * card TopBar draws and whether submit is refused.
     */
    internal val subscribeInfo = mutableStateOf<HealthConsultationRecordB?>(null)
    /**
     * Shared by TabLayout and HorizontalPager so tabs and pages stay in step, and read by
     * refreshDate to find the visible page's view model.
     */
    internal val pagerState = PagerState()

    /**
     * Loads the screen data once the view is attached; nothing is shown until categoryList
     * arrives.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mainScope.launch {
            getConsultationData()
        }
    }

    /**
     * Runs the three requests one after another, each awaited before the next starts; a failed
     * request leaves the count at 0 and the booking or category list null.
     */
    private suspend fun getConsultationData() {
        consultationCount.value =
            RetrofitHelper.requestAsync { create(ApiService::class.java).getHealthConsultationCount() }.await()?.data ?: 0
        subscribeInfo.value =
            RetrofitHelper.requestAsync { create(ApiService::class.java).getHealthConsultationRecord() }.await()?.data
        categoryList.value =
            RetrofitHelper.requestAsync { getConsultationCategoryList() }.await()?.data
    }

    /**
     * Builds a two-wheel picker of the next seven days and half-hour slots; isEdit sends the
     * choice to updateConsultation, otherwise to subscribeConsultation with the phone and coach
     * passed in.
     */
    internal fun showDateSelectDialog(phoneNum: String? = null, coachId: String? = null, isEdit: Boolean = false) {
        // Zero-pads single digits, e.g. 9 becomes "09" and 12 stays "12".
        fun numFormat(i: Int): String = if (i < 10) "0$i" else i.toString()

        // Each day keeps two forms: yyyy-MM-dd for the request and a short label for the wheel.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val dateDisplayFormat = SimpleDateFormat("MM/dd")
        val dateList = ArrayList<Pair<String, String>>()
        (1..7).forEach {
            // A fresh Calendar each pass, so adding it days counts from today; it runs 1 to 7, so
            // today itself is never offered.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, it)
            dateList.add(
                Pair(
                    dateFormat.format(calendar.time),
                    when (it) {
                        // The first two days get fixed word labels instead of a date.
                        1 -> {
                            "明天"
                        }
                        2 -> {
                            "后天"
                        }
                        else -> {
                            // Days three to seven show as MM/dd, which stays unique within one
                            // week, so the label can later be mapped back to its date.
                            dateDisplayFormat.format(calendar.time)
                        }
                    }
                )
            )
        }
        // Hours 9 to 20 each give two slots, 24 in all, from "09:00 - 09:30" to "20:30 - 21:00";
        // updateConsultation splits on the same " - " separator.
        val timeList = ArrayList<String>()
        (9..20).forEach {
            timeList.add("${numFormat(it)}:00 - ${numFormat(it)}:30")
            // The second slot ends at the next hour, so hour 20 yields "20:30 - 21:00".
            timeList.add("${numFormat(it)}:30 - ${numFormat(it + 1)}:00")
        }
        // The wheel returns only the label, so the first pair whose label matches supplies the
        // yyyy-MM-dd date sent to the server.
        WheelSelectDialog(datas = dateList.map { it.second } as ArrayList<String>,
            datas2 = timeList, onSelect = { day, time ->
                val date = dateList.first { it.second == day }.first
                mainScope.launch {
                    // An edit passes no phone, so updateConsultation sends newPhoneNum as null and
                    // only the time changes.
                    if (isEdit) {
                        updateConsultation(date = date, time = time)
                    } else {
                        subscribeConsultation(phoneNum, date, time, coachId)
                    }
                }
            }).show(this@HealthConsultationActivity)
    }

    /**
     * Action dialog for the current booking, opened from the booked header card and from a
     * member's cancel button.
     */
    private fun showEditDialog() {
        HealthConsultationEditDialog(onEditTime = {
            mainScope.launch {
                showDateSelectDialog(isEdit = true)
            }
        }, onEditPhone = {
            UIHelper.gotoHealthConsultationPhoneActivity(this@HealthConsultationActivity, subscribeInfo.value?.newPhoneNum ?: "", EditResultHandler(this@HealthConsultationActivity))
        }, onCancel = {
            ConfirmDialog(
                getLocalStr("health_consultation_activity_cancel_hint_title"),
                getLocalStr("health_consultation_activity_cancel_hint_content")
            ) {
                // Cancels only after the confirm dialog is accepted; with no booking loaded the
                // record id falls back to an empty string.
                mainScope.launch {
                    cancelConsultation(subscribeInfo.value?.recordId ?: "")
                }
            }.show(this@HealthConsultationActivity)
        }).show(this@HealthConsultationActivity)
    }

    /**
     * Sends a new booking; null arguments are replaced by empty strings before the request is
     * built.
     */
    suspend fun subscribeConsultation(phoneNum: String?, date: String?, time: String?, coachId: String?) {
        val result = RetrofitHelper.requestAsync({
            SubscribeConsultationRequest(coachId ?: "", phoneNum ?: "", date ?: "", time ?: "")(this)
        }, activity = this@HealthConsultationActivity).await()
        // A null result means no success dialog and no reload.
        if (result != null) {
            ConfirmDialog(
                getLocalStr("health_consultation_activity_success"),
                getLocalStr("health_consultation_activity_success_hint"),
                false
            ) {}.show(this@HealthConsultationActivity)
            // Reloads so the header shows the new booking and members get their fresh hasConsult
            // flag.
            refreshDate()
        }
    }

    /**
     * Cancels the booking with the given record id, then toasts and reloads on a non-null result.
     */
    internal suspend fun cancelConsultation(recordId: String) {
        val result = RetrofitHelper.requestAsync({
            create(ApiService::class.java).cancelHealthConsultation(recordId)
        }, activity = this@HealthConsultationActivity).await()
        // On a null result the screen keeps its current state.
        if (result != null) {
            toast(getLocalStr("health_consultation_activity_cancel_success"))
            refreshDate()
        }
    }

    /**
     * Updates the current booking's phone or slot; any argument left null goes into the body as
     * null. A time of "09:30 - 10:00" on a chosen date yields consultStart "date 09:30:00" and
     * consultEnd "date 10:00:00".
     */
    suspend fun updateConsultation(phoneNum: String? = null, date: String? = null, time: String? = null) {
        val result = RetrofitHelper.requestAsync({
            val body = mutableMapOf(
                "recordId" to subscribeInfo.value?.recordId,
                "newPhoneNum" to phoneNum,
                "consultStart" to time?.run {
                    "$date ${this.split(" - ")[0]}:00"
                },
                "consultEnd" to time?.run {
                    "$date ${this.split(" - ")[1]}:00"
                },
            ).toRequestBody()
            // The record id comes from subscribeInfo, so an update needs a loaded booking.
            create(ApiService::class.java).updateHealthConsultation(body)
        }, activity = this@HealthConsultationActivity).await()
        // Success toasts and reloads; a null result changes nothing.
        if (result != null) {
            toast(getLocalStr("health_consultation_activity_edit_success"))
            refreshDate()
        }
    }

    /**
     * Reloads the activity data, then the visible page's members. The key must equal the index
     * string PagerContent passes to viewModel(), and that page must already have created its view
     * model for the cast to hold.
     */
    private suspend fun refreshDate() {
        getConsultationData()
        (viewModelStore.get(pagerState.currentPage.toString()) as HealthConsultationPagerViewModel).getMemberList()
    }

    /**
     * Draws nothing until categories load, then stacks header, tabs and pager.
     */
    @Composable
    override fun Layout() {
        rememberSystemUiController().setSystemBarsColor(
            Color.Transparent, darkIcons = true
        )
        // Translucent status bar lets the header background run under it; statusBarsPadding in the
        // header keeps the back button clear of it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // A null list is treated like an empty one, so a failed category request leaves the screen
        // blank.
        val list = categoryList.value ?: arrayListOf()
        if (list.isNotEmpty()) {
            Column(Modifier.fillMaxSize()) {
                HealthConsultationTopBar()
                TabLayout(list.map { it.name ?: "" }, pagerState, modifier = Modifier.fillMaxWidth())
                // Providing null overscroll configuration turns off the overscroll effect for the
                // pager.
                CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                    // One page per category; the page index doubles as the view-model key in
                    // PagerContent.
                    HorizontalPager(count = list.size, state = pagerState) {
                        PagerContent(it, list[it])
                    }
                }
            }
        }
    }

    @Composable
    private fun HealthConsultationTopBar() {
        // Height follows width at 375:232, e.g. 375dp wide gives 232dp tall, so the background
        // image keeps its proportions.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(375 / 232f)) {
            BasicImage(
                painterResource(id = R.drawable.ic_health_consultation_top_bg),
                modifier = Modifier.fillMaxSize()
            )
            Column(Modifier.fillMaxWidth()) {
                //top bar
                Box(Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .height(44.dp)) {
                    // Back arrow closes the activity.
                    BasicImage(
                        painterResource(id = R.drawable.ic_back),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 10.dp)
                            .size(24.dp)
                            .setClick {
                                finish()
                            })
                }
                //title
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
                    Text(text = getLocalStr("health_consultation_activity_title"),
                    color = ColorPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(start = 24.dp))
                    // Tapping the subtitle row opens the description page.
                    Row(Modifier
                        .padding(start = 24.dp, top = 4.dp)
                        .setClick {
                            UIHelper.gotoHealthConsultationDescActivity(this@HealthConsultationActivity)
                        }, verticalAlignment = Alignment.CenterVertically) {
                        Text(text = getLocalStr("health_consultation_activity_subtitle"), color = Color(0xFFB59088), fontSize = 12.sp)
                        BasicImage(
                            painterResource(id = R.drawable.ic_right_arrow),
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .size(16.dp))
                    }
                }
                // Booking banner or card sits at the bottom of the header over the background.
                TopBar()
            }
        }
    }

    @Composable
    private fun TopBar() {
        // With no booking, a 40dp banner shows either the no-count hint or the count hint; with a
        // booking, a 64dp tappable card shows its details.
        if (subscribeInfo.value == null) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                    .height(40.dp)
                    .clip(RoundedCornerShape(12.dp))) {
                BasicImage(painterResource(id = R.drawable.ic_health_consultation_tab), modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                // With no consultations left, the hint carries the number of days until the first
                // of next month.
                Text(text = if (consultationCount.value == 0) {
                        // Setting day 1 and adding a month lands on the first of next month at the
                        // current time of day, so the difference is whole days.
                        val calendar = Calendar.getInstance()
                        calendar.set(Calendar.DAY_OF_MONTH, 1)
                        calendar.add(Calendar.MONTH, 1)
                        // The day difference minus one is passed as the hint's argument, e.g. 11
                        // days to the first of next month shows 10.
                        getLocalStr("health_consultation_activity_hint_2",
                            (((calendar.timeInMillis - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)) - 1).toString())
                    } else {
                        getLocalStr("health_consultation_activity_hint_1")
                    }, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 12.dp))
            }
        } else {
            // Tapping the booked card opens the edit, phone and cancel dialog.
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                    .height(64.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .setClick {
                        showEditDialog()
                    }
            ) {
                BasicImage(painterResource(id = R.drawable.ic_health_consultation_tab), modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                Column(Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxWidth()
                    .padding(start = 12.dp)) {
                    // This branch runs only when subscribeInfo is non-null, which is what the !!
                    // reads rely on.
                    Text(text = "${subscribeInfo.value!!.coachType} | ${subscribeInfo.value!!.coachName}", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Box(Modifier
                        .fillMaxWidth()
                        .padding(top = 5.dp, end = 12.dp)) {
                        Text(text = "${subscribeInfo.value!!.date} ${subscribeInfo.value!!.startTime}-${subscribeInfo.value!!.endTime}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text(text = "${getLocalStr("health_consultation_activity_phone")}${subscribeInfo.value!!.newPhoneNum}", color = TextLightGray, fontSize = 12.sp,
                            modifier = Modifier.align(Alignment.CenterEnd))
                    }
                }
                // Badge in the top-right corner whose rounded bottom-start corner meets the card
                // edge.
                Row(
                    Modifier
                        .align(Alignment.TopEnd)
                        .height(28.dp)
                        .background(ColorPrimary, RoundedCornerShape(bottomStart = 12.dp))
                        .padding(horizontal = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(text = getLocalStr("health_consultation_activity_success_1"), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    BasicImage(painterResource(id = R.drawable.ic_health_consultation_edit), modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .size(14.dp))
                }
            }
        }
    }

    /**
     * One page of the pager: gets or creates the view model for this index, loads its members on
     * first composition, and shows avatars and details once the list is non-null.
     */
    @Composable
    internal fun PagerContent(index: Int, item: HealthConsultationCategoryB) {
        // The factory runs only when no view model exists under this key; a missing coach type
        // becomes an empty string.
        val viewModel = viewModel<HealthConsultationPagerViewModel>(key = index.toString(), factory = viewModelFactory {
            initializer {
                HealthConsultationPagerViewModel(item.coachTypeEnum ?: "")
            }
        })
        // A constant key, so the load runs once each time this page enters composition;
        // refreshDate handles reloads after writes.
        LaunchedEffect(true) {
            viewModel.getMemberList()
        }
        Column(Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())){
            // Stays empty while loading and when the member request failed.
            if (viewModel.memberList.value != null) {
                MemberList(viewModel)
                MemberContent(viewModel)
            }
        }
    }

    @Composable
    private fun MemberList(viewModel: HealthConsultationPagerViewModel) {
        // Horizontal row of member avatars; tapping one makes it the selected member whose details
        // MemberContent shows.
        val memberList = viewModel.memberList.value ?: arrayListOf()
        Row(
            Modifier
                .padding(top = 16.dp)
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
            // Each avatar is a 64x71dp box with a 56dp circular image inset 4dp.
            memberList.forEach { member ->
                Box(Modifier
                    .size(64.dp, 71.dp)
                    .setClick {
                        viewModel.selectMember.value = member
                    }) {
                    // The highlight frame is drawn under the avatar only for the member equal to
                    // the current selection by ==.
                    if (viewModel.selectMember.value == member) {
                        BasicImage(painterResource(id = R.drawable.ic_health_consultation_member_select), modifier = Modifier.fillMaxSize())
                    }
                    AsyncImage(model = member.avatar, contentDescription = null, modifier = Modifier
                        .padding(4.dp)
                        .size(56.dp)
                        .clip(CircleShape))
                }
            }
        }
    }

    @Composable
    private fun MemberContent(viewModel: HealthConsultationPagerViewModel) {
        // Draws nothing when no member is selected, such as when the category has no members.
        viewModel.selectMember.value?.apply {
            Box(Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 16.dp)) {
                Column(Modifier.fillMaxWidth()) {
                    Text(text = this@apply.name ?: "",
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                        color = TextBlack)
                    // Working experience and capacity turn each "&" into a line break; the other
                    // two fields show as received.
                    Text(
                        this@apply.workingExperience?.replace("&", "\n") ?: "",
                        modifier = Modifier.padding(top = 18.dp),
                        fontSize = 14.sp,
                        color = TextGray,
                        lineHeight = 24.sp
                    )
                    Text(text = getLocalStr("health_consultation_activity_be_good_at"),
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                        color = TextBlack,
                        modifier = Modifier.padding(top = 24.dp))
                    Text(
                        this@apply.beGoodAt ?: "",
                        modifier = Modifier.padding(top = 14.dp),
                        fontSize = 14.sp,
                        color = TextGray,
                        lineHeight = 24.sp
                    )
                    Text(text = getLocalStr("health_consultation_activity_capacity"),
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                        color = TextBlack,
                        modifier = Modifier.padding(top = 24.dp))
                    Text(
                        this@apply.capacity?.replace("&", "\n") ?: "",
                        modifier = Modifier.padding(top = 14.dp),
                        fontSize = 14.sp,
                        color = TextGray,
                        lineHeight = 24.sp
                    )
                    Text(text = getLocalStr("health_consultation_activity_style"),
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                        color = TextBlack,
                        modifier = Modifier.padding(top = 24.dp))
                    Text(
                        this@apply.style ?: "",
                        modifier = Modifier.padding(top = 14.dp),
                        fontSize = 14.sp,
                        color = TextGray,
                        lineHeight = 24.sp
                    )
                }
                // A member the user already booked shows the cancel-labelled button, which opens
                // the same edit dialog as the header card.
                if (this@apply.hasConsult == true) {
                    SubPrimaryBtn(
                        modifier = Modifier
                            .width(100.dp)
                            .align(Alignment.TopEnd), text = getLocalStr("health_consultation_activity_cancel_1"), fontSize = 14.sp, height = 36.dp, onClick = {
                            showEditDialog()
                        })
                } else {
                    // Submit checks an existing booking first, then the remaining count, and only
                    // then starts the permission and phone flow.
                    PrimaryBtn(
                        modifier = Modifier
                            .width(100.dp)
                            .align(Alignment.TopEnd), text = getLocalStr("health_consultation_activity_submit"), fontSize = 14.sp, height = 36.dp, onClick = {
                            if (subscribeInfo.value == null) {
                                // No consultations left blocks booking with a toast.
                                if (consultationCount.value == 0) {
                                    toast(getLocalStr("health_consultation_activity_no_count"))
                                } else {
                                    // Starts phone capture for the selected member's coach id; an
                                    // empty string is passed when the id is null.
                                    viewModel.getPhoneNumber(viewModel.selectMember.value?.coachId ?: "", this@HealthConsultationActivity)
                                }
                            } else {
                                // Only one booking at a time: an existing booking blocks a new
                                // one.
                                toast(getLocalStr("health_consultation_activity_have_consultation"))
                            }
                        })
                }
            }
        }
    }

    /**
     * Holds one category's members and the current selection, with coachTypeEnum filtering the
     * member request.
     */
    class HealthConsultationPagerViewModel(val coachTypeEnum: String) : ViewModel() {
        val memberList = mutableStateOf<ArrayList<HealthConsultationMemberB>?>(null)
        val selectMember = mutableStateOf<HealthConsultationMemberB?>(null)
        /**
         * Loads this category's members and preselects the first; a failed or empty result leaves
         * the selection null.
         */
        suspend fun getMemberList() {
            val result = RetrofitHelper.requestAsync {
                create(ApiService::class.java).getHealthConsultationMemberList(coachTypeEnum)
            }.await()
            // The selection is written before the list, so both are set from the same result.
            selectMember.value = result?.data?.firstOrNull()
            memberList.value = result?.data
        }

        /**
         * Asks for READ_PHONE_STATE, then opens the phone page prefilled with a SIM number when
         * all permissions are granted or empty when any is denied; a non-empty phone coming back
         * opens the date dialog for this coach.
         */
        fun getPhoneNumber(coachId: String, context: BaseActivity) {
            // lateinit lets the callback refer to its own launcher to unregister it once the
            // result arrives.
            lateinit var launcher: ActivityResultLauncher<Array<String>>
            launcher = context.activityResultRegistry.register(
                UUID.randomUUID().toString(),
                ActivityResultContracts.RequestMultiplePermissions(), ActivityResultCallback<Map<String, Boolean>> { permissions ->
                    launcher.unregister()
                    // An empty result map leads to neither page, so the flow simply stops.
                    if (permissions.isNotEmpty()) {
                        // Any single denied permission sends the user to the empty phone page
                        // instead.
                        for (ele in permissions) {
                            if (!ele.value) {
                                toPhoneInputPage(coachId, context)
                                return@ActivityResultCallback
                            }
                        }
                        // pick the phone number of the active SIM cards, if one is readable
                        val phoneNum = SubscriptionManager.from(context).activeSubscriptionInfoList.orEmpty()
                            .mapNotNull { it.number }
                            .filter { it.isNotEmpty() }
                            .maxByOrNull { it.length } ?: ""
                        // The returned "phone" extra is used only when non-empty, so backing out
                        // without a number ends the flow.
                        UIHelper.gotoHealthConsultationPhoneActivity(context, phoneNum) { result ->
                            val phone = result.data?.getStringExtra("phone").orEmpty()
                            if (phone.isNotEmpty()) {
                                (context as HealthConsultationActivity).showDateSelectDialog(phone, coachId)
                            }
                        }
                    }
                })
            // Registration happens on every call with a random key, and each launcher removes
            // itself in its callback.
            launcher.launch(arrayOf(Manifest.permission.READ_PHONE_STATE))
        }

        /**
         * Opens the phone page with no prefill; a non-empty returned phone leads to the date
         * dialog for this coach, and the cast assumes the host is HealthConsultationActivity.
         */
        internal fun toPhoneInputPage(coachId: String, context: BaseActivity) {
            UIHelper.gotoHealthConsultationPhoneActivity(context, "") { result ->
                val phone = result.data?.getStringExtra("phone").orEmpty()
                if (phone.isNotEmpty()) {
                    (context as HealthConsultationActivity).showDateSelectDialog(phone, coachId)
                }
            }
        }
    }

}
