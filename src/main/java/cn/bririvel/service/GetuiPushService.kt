package cn.bririvel.service

import com.igexin.sdk.PushService

/**
 * description:继承 PushService 作为个推的后台服务
 */
class GetuiPushService : PushService()
