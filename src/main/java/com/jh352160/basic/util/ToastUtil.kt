/*
 * Reuses one shared Toast for every short message, updating its text instead of stacking new
 * toasts. Gravity is set only when that toast is created, so the message appears centered only if
 * showShortCenter was the first call.
 */
package com.jh352160.basic.util

import android.view.Gravity
import android.widget.Toast
import com.jh352160.basic.BaseApp

class ToastUtil {
    companion object {
        private var toast: Toast? = null

        fun showShort(msg: String) {
            if (toast == null)
                toast = Toast.makeText(BaseApp.context, msg, Toast.LENGTH_SHORT)
            else
                toast?.setText(msg)

            toast?.show()
        }

        fun showShortCenter(msg: String) {
            if (toast == null) {
                toast = Toast.makeText(BaseApp.context, msg, Toast.LENGTH_SHORT)
                toast?.setGravity(Gravity.CENTER, 0, 0)
            } else
                toast?.setText(msg)

            toast?.show()
        }
    }
}
