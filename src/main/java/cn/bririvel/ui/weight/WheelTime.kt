package cn.bririvel.ui.weight

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Year, month and day wheels of a date picker. The month passed to setPicker is zero-based, as in
 * Calendar.MONTH; the day wheel holds as many days as the selected month has.
 */
class WheelTime(
    private val wvYear: WheelView,
    private val wvMonth: WheelView,
    private val wvDay: WheelView
) {
    companion object {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        private const val START_YEAR = 1900
        private const val END_YEAR = 2100
    }

    /**
     * The selected date in dateFormat, e.g. "2000-01-02".
     */
    val time: String
        get() {
            val cal = Calendar.getInstance()
            cal.clear()
            cal.set(START_YEAR + wvYear.currentItem, wvMonth.currentItem, wvDay.currentItem + 1)
            return dateFormat.format(cal.time)
        }

    fun setPicker(year: Int, month: Int, day: Int) {
        wvYear.adapter = ArrayWheelAdapter((START_YEAR..END_YEAR).map { it.toString() })
        wvYear.currentItem = year - START_YEAR
        wvMonth.adapter = ArrayWheelAdapter((1..12).map { String.format(Locale.getDefault(), "%02d", it) })
        wvMonth.currentItem = month
        setDays()
        wvDay.currentItem = day - 1
        wvYear.setOnItemSelectedListener { setDays() }
        wvMonth.setOnItemSelectedListener { setDays() }
    }

    /**
     * Refills the day wheel for the selected year and month; a day past the month's end moves to
     * its last day.
     */
    private fun setDays() {
        val cal = Calendar.getInstance()
        cal.clear()
        cal.set(START_YEAR + wvYear.currentItem, wvMonth.currentItem, 1)
        val days = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        wvDay.adapter = ArrayWheelAdapter((1..days).map { String.format(Locale.getDefault(), "%02d", it) })
        if (wvDay.currentItem > days - 1) {
            wvDay.currentItem = days - 1
        }
    }

    fun setTextColorCenter(color: Int) {
        wvYear.setTextColorCenter(color)
        wvMonth.setTextColorCenter(color)
        wvDay.setTextColorCenter(color)
    }

    fun setTextColorOut(color: Int) {
        wvYear.setTextColorOut(color)
        wvMonth.setTextColorOut(color)
        wvDay.setTextColorOut(color)
    }
}
