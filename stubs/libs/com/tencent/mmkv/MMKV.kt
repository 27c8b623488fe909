// Stand-in for MMKV (key-value store; its native library can't load on the JVM), kept on SharedPreferences; members a helper needs.
package com.tencent.mmkv

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import java.io.File

/**
 * A named key-value store. Each instance is one SharedPreferences file ("mmkv.<id>"); writes are
 * committed at once. Like MMKV, values are read back leniently: a number decodes as any number
 * type, and a value of another type (or none) gives the default.
 */
class MMKV private constructor(val mmapID: String, private val prefs: SharedPreferences) {

    fun encode(key: String, value: String?): Boolean = write { if (value == null) remove(key) else putString(key, value) }
    fun encode(key: String, value: Int): Boolean = write { putInt(key, value) }
    fun encode(key: String, value: Long): Boolean = write { putLong(key, value) }
    fun encode(key: String, value: Boolean): Boolean = write { putBoolean(key, value) }
    fun encode(key: String, value: Float): Boolean = write { putFloat(key, value) }
    /** SharedPreferences has no double: its bits are kept as a long. */
    fun encode(key: String, value: Double): Boolean = write { putLong(key, value.toRawBits()) }

    @JvmOverloads
    fun decodeString(key: String, defaultValue: String? = null): String? = raw(key) as? String ?: defaultValue
    @JvmOverloads
    fun decodeInt(key: String, defaultValue: Int = 0): Int = (raw(key) as? Number)?.toInt() ?: defaultValue
    @JvmOverloads
    fun decodeLong(key: String, defaultValue: Long = 0L): Long = (raw(key) as? Number)?.toLong() ?: defaultValue
    @JvmOverloads
    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean = raw(key) as? Boolean ?: defaultValue
    @JvmOverloads
    fun decodeFloat(key: String, defaultValue: Float = 0f): Float = (raw(key) as? Number)?.toFloat() ?: defaultValue
    @JvmOverloads
    fun decodeDouble(key: String, defaultValue: Double = 0.0): Double = when (val v = raw(key)) {
        is Long -> Double.fromBits(v)
        is Number -> v.toDouble()
        else -> defaultValue
    }

    fun containsKey(key: String): Boolean = prefs.contains(key)
    fun allKeys(): Array<String> = prefs.all.keys.toTypedArray()

    fun removeValueForKey(key: String) { write { remove(key) } }
    fun removeValuesForKeys(keys: Array<String>) { write { keys.forEach { remove(it) } } }
    fun clearAll() { write { clear() } }

    private fun raw(key: String): Any? = prefs.all[key]

    @SuppressLint("ApplySharedPref")
    private inline fun write(block: SharedPreferences.Editor.() -> Unit): Boolean =
        prefs.edit().apply(block).commit()

    companion object {
        private const val DEFAULT_ID = "mmkv.default"
        private var appContext: Context? = null
        private val instances = HashMap<String, MMKV>()

        /** Must be called (once, with any context of the app) before any store is opened; returns the root directory. */
        @JvmStatic
        fun initialize(context: Context): String {
            val app = context.applicationContext ?: context
            // A new application (a new process) opens its stores afresh.
            if (appContext !== app) synchronized(instances) { instances.clear() }
            appContext = app
            return File(app.filesDir, "mmkv").absolutePath
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID(DEFAULT_ID)

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV = synchronized(instances) {
            val context = appContext ?: throw IllegalStateException("MMKV.initialize(context) must be called first")
            instances.getOrPut(mmapID) {
                MMKV(mmapID, context.getSharedPreferences(if (mmapID == DEFAULT_ID) mmapID else "mmkv.$mmapID", Context.MODE_PRIVATE))
            }
        }
    }
}
