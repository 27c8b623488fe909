/*
 * A WheelView that flips a shared Compose boolean state as touches start and end, so composables
 * reading that state can lock outer scrolling.
 */
package cn.bririvel.ui.weight

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.compose.runtime.MutableState

import com.contrarywind.view.WheelView

class CustomWheelView: WheelView {
    /**
     * This stays null when the view is built from XML attributes, so touches then change no state.
     */
    private var enableOutsideScroll: MutableState<Boolean>? = null

    constructor(context: Context, enableOutsideScroll: MutableState<Boolean>) : super(context) {
        this.enableOutsideScroll = enableOutsideScroll
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    // Disables outer scrolling while the wheel is pressed and re-enables it on release.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The wheel's own touch handling always runs first, and its return value is ignored.
        super.onTouchEvent(event)
        if (event?.action == MotionEvent.ACTION_DOWN) {
            enableOutsideScroll?.value = false
        } else if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            enableOutsideScroll?.value = true
        }
        // Always claims the event, so later move and up events keep reaching this view.
        return true
    }
}
