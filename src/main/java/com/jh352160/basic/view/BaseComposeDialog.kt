/*
 * Hosts a subclass's Compose Layout inside a DialogFragment. onCreateView wraps Layout in a
 * ComposeView, and onStart, which runs once the dialog's window exists, makes that window's
 * background transparent. show(activity) attaches the dialog through the activity's support
 * fragment manager.
 */
package com.jh352160.basic.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment

//如果不想要半透明背景，则设置window的背景色
abstract class BaseComposeDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).also {
            it.setContent {
                Layout()
            }
        }
    }

    open fun show(context: AppCompatActivity) {
        // With an empty tag, findFragmentByTag cannot pick out this instance later.
        show(context.supportFragmentManager, "")
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    @Composable
    abstract fun Layout()
}
