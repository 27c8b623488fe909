/*
 * Keeps process-wide state for the app. onCreate stores the instance in context, initializes MMKV,
 * then registers lifecycle callbacks that keep activityList and currentActivity in step with the
 * app's activities. Subclasses supply gotoLoginActivity and may override deliverNetworkError. The
 * companion fields are shared statics, so context can be read only after onCreate has run.
 */
package com.jh352160.basic

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.jh352160.basic.bean.BaseResult
import com.tencent.mmkv.MMKV

/**
 * 应用基类：保存全局 Context，并记录当前存活的 Activity
 */
abstract class BaseApp : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        MMKV.initialize(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityList.add(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityList.remove(activity)
                // The identity check keeps a newer resumed activity current when an older one is
                // destroyed later.
                if (currentActivity === activity) currentActivity = null
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /**
     * 登录失效时跳转登录页
     */
    abstract fun gotoLoginActivity()

    /**
     * 全局处理接口错误码，返回 true 表示已处理
     */
    open fun deliverNetworkError(result: BaseResult<*>): Boolean = false

    companion object {
        lateinit var context: BaseApp
        var currentActivity: Activity? = null
        val activityList = ArrayList<Activity>()
    }
}
