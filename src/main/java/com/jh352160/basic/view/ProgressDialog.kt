/*
 * Shows a non-cancelable progress dialog whose message comes from the "content" argument that
 * newInstance stores in a Bundle. onCreateDialog inflates the layout and fills its text view from
 * those arguments. onStart then clears the window's dim amount, after the dialog exists.
 */
package com.jh352160.basic.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jh352160.basic.R
import com.jh352160.basic.base.BaseDialog
import com.jh352160.basic.ktx.dip2px

class ProgressDialog : BaseDialog() {
    override fun getViewWidth(): Int = dip2px(requireContext(), 140f)

    override fun onStart() {
        super.onStart()
        val window: Window? = dialog?.window
        val params = dialog?.window?.attributes
        params?.dimAmount = 0f
        window?.attributes = params
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        // With isCancelable false, back presses and outside touches don't close the dialog, so it
        // closes only when it is dismissed from code.
        this.isCancelable = false
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null).apply {
            // requireArguments throws if no arguments were set, so create instances through
            // newInstance.
            this.findViewById<TextView>(R.id.tv_content)?.text = requireArguments().getString("content")
        }
        builder.setView(view)
        return builder.show()
    }

    override fun getTagName(): String = "ProgressDialog"

    companion object {
        fun newInstance(content: String, type: Int): ProgressDialog {
            val dialog= ProgressDialog()
            val args = Bundle()
            args.putString("content", content)
            args.putInt("type", type)
            dialog.setArguments(args)
            return dialog
        }

        const val TYPE_LOADING: Int = 0x01
    }
}
