/*
 * Generic response shape; code, message and payload all start null.
 */
package com.jh352160.basic.bean

/**
 * 接口返回的统一结构：errCode 为 "200" 时成功
 */
open class BaseResult<T> {
    var errCode: String? = null
    var errMsg: String? = null
    var data: T? = null
}
