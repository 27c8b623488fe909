/*
 * DialogFragment base whose window, once the dialog starts, gets a transparent background, the
 * width from getViewWidth (wrap content unless overridden) and a wrap-content height. show adds
 * the dialog to the activity's fragment manager under getTagName and returns the dialog for
 * chaining.
 */
package com.jh352160.basic.base

import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

abstract class BaseDialog : DialogFragment() {


    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window!!
            window.setBackgroundDrawable(ColorDrawable(0));
            window.attributes.apply {
                width = getViewWidth();
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }.also { window.attributes = it }
        }
    }

    open fun show(context: AppCompatActivity): BaseDialog {
        showPro(context.supportFragmentManager, getTagName())
        return this
    }

    private fun showPro(
        fragmentManager: FragmentManager,
        tag: String
    ) {
        try {
            show(fragmentManager, tag)
        } catch (e: IllegalStateException) {
            // The normal show throws this after the activity has saved its state; committing with
            // state loss still adds the dialog, but it may not come back if the activity is
            // recreated.
            val ft: FragmentTransaction = fragmentManager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    protected abstract fun getTagName(): String

    protected open fun getViewWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
