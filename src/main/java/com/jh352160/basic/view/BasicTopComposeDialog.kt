/*
 * Shows a subclass's Compose Layout as a full-width dialog pinned to the top of the screen.
 * onCreateView wraps Layout in a ComposeView. onCreateDialog sets the TopDialog window animation
 * as soon as the dialog is built. onStart, once the window is ready, clears the background,
 * applies that animation again, and sets top gravity, match-parent width and wrap-content height.
 * show(activity) adds the dialog through the activity's support fragment manager.
 */
package com.jh352160.basic.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.jh352160.basic.R

abstract class BasicTopComposeDialog : DialogFragment() {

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

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Set the dialog's top window animation
        dialog.window?.setWindowAnimations(R.style.TopDialog)

        return dialog
    }

    @Composable
    abstract fun Layout()

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.also {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Assigning the attributes back applies the edited layout params to the window.
            it.attributes = it.attributes.also { p ->
                p.windowAnimations = R.style.TopDialog
                p.gravity = Gravity.TOP
                p.width = WindowManager.LayoutParams.MATCH_PARENT
                p.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
    }

    open fun show(context: AppCompatActivity) {
        show(context.supportFragmentManager, "")
    }
}
