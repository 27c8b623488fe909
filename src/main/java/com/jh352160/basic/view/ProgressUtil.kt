/*
 * Keeps one shared ProgressDialog so that repeated showProgress calls don't stack dialogs.
 * hideProgress dismisses it and clears the reference, so the next show builds a new dialog.
 */
package com.jh352160.basic.view

import androidx.appcompat.app.AppCompatActivity

object ProgressUtil {
    var progressDialog: ProgressDialog? = null

    fun showProgress(context: AppCompatActivity, content: String = "请求中…") {
        try {
            if (context.isFinishing) {
                return
            }
        } catch (e: Exception) {
            return
        }

        if (progressDialog != null) {
            if (progressDialog?.dialog != null && progressDialog?.dialog!!.isShowing == true) {
                return
            }
        }

        try {
            // A new instance is built only when no dialog exists, so a changed content string is
            // ignored while an old instance is reused.
            if (progressDialog?.dialog == null) {
                progressDialog = ProgressDialog.newInstance(content, 3).show(context) as ProgressDialog
            } else if (!progressDialog?.dialog!!.isShowing) {
                progressDialog?.show(context)
            }
        } catch (e: Exception) {
        }
    }

    fun hideProgress() {
        try {
            progressDialog?.dismiss()
        } catch (e: Exception) {
        } finally {
            progressDialog = null
        }
    }
}
