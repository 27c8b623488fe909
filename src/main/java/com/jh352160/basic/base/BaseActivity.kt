/*
 * Base for Compose activities: onCreate locks the screen to portrait, then calls beforeViewAttach,
 * setActivityContent and afterViewAttach in that order, so subclasses can hook in before and after
 * Layout becomes the content. mainScope runs coroutines on the main thread and is cancelled in
 * onDestroy, which stops any work still running when the activity is destroyed.
 */
package com.jh352160.basic.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import com.jh352160.basic.view.ProgressUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

abstract class BaseActivity : AppCompatActivity() {

    val mainScope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        beforeViewAttach(savedInstanceState)//在界面初始化之前
        setActivityContent()//界面生成
        afterViewAttach(savedInstanceState)//界面生成之后
    }

    override fun onDestroy() {
        mainScope.cancel()
        super.onDestroy()
    }

    protected open fun beforeViewAttach(savedInstanceState: Bundle?) {}
    protected open fun afterViewAttach(savedInstanceState: Bundle?) {}
    /**
     * Override this to replace the whole Compose content; by default it renders Layout.
     */
    open fun setActivityContent() {
        setContent {
            Layout()
        }
    }

    @Composable
    abstract fun Layout()
    // 显示加载框
    fun showProgressDialog() {
        ProgressUtil.showProgress(this)
    }

    // 隐藏加载框
    fun hideProgressDialog() {
        ProgressUtil.hideProgress()
    }
}
