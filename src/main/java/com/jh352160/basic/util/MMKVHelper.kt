/*
 * Wraps the default MMKV instance: put stores String and primitive values by key, the getters read
 * them back with fixed defaults, and removeKey deletes a key.
 */
package com.jh352160.basic.util

import com.tencent.mmkv.MMKV

/**
 * 基于 MMKV 的键值存储
 */
object MMKVHelper {

    /**
     * Fetched on each access; when it is null, reads and writes are skipped and the getters return
     * null.
     */
    val mmkv: MMKV?
        get() = MMKV.defaultMMKV()

    fun put(key: String, value: Any) {
        when (value) {
            is String -> mmkv?.encode(key, value)
            is Int -> mmkv?.encode(key, value)
            is Long -> mmkv?.encode(key, value)
            is Boolean -> mmkv?.encode(key, value)
            is Float -> mmkv?.encode(key, value)
            is Double -> mmkv?.encode(key, value)
            else -> throw IllegalArgumentException("Unsupported type: ${value.javaClass}")
        }
    }

    fun getString(key: String, default: String?): String? = mmkv?.decodeString(key, default)

    fun getBoolean(key: String): Boolean? = mmkv?.decodeBool(key, false)

    fun getLong(key: String): Long? = mmkv?.decodeLong(key, 0L)

    fun removeKey(key: String) {
        mmkv?.removeValueForKey(key)
    }
}
