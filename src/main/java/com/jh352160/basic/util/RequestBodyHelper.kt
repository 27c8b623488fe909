/*
 * Collects key/value pairs into one Gson JsonObject through chained addRaw calls, then turns it
 * into an OkHttp RequestBody typed as UTF-8 JSON. Each addRaw returns the same helper so calls can
 * chain. builder() serializes whatever the object holds at that moment, while builder(json)
 * ignores the collected pairs and wraps a ready-made string.
 */
package com.jh352160.basic.util

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class RequestBodyHelper {

    /**
     * Starts non-null. Each addRaw recreates it if it has been set to null, and adding a key that
     * is already present replaces its earlier value.
     */
    private var mRawJson: JsonObject? = JsonObject()

    fun addRaw(key: String, value: JsonArray): RequestBodyHelper {
        if (mRawJson == null) {
            mRawJson = JsonObject()
        }
        mRawJson!!.add(key, value)
        return this
    }

    fun addRaw(key: String, value: String): RequestBodyHelper {
        if (mRawJson == null) {
            mRawJson = JsonObject()
        }
        mRawJson!!.addProperty(key, value)
        return this
    }

    fun addRaw(key: String, value: Int): RequestBodyHelper {
        if (mRawJson == null) {
            mRawJson = JsonObject()
        }
        mRawJson!!.addProperty(key, value)
        return this
    }

    fun addRaw(key: String, value: Long): RequestBodyHelper {
        if (mRawJson == null) {
            mRawJson = JsonObject()
        }
        mRawJson!!.addProperty(key, value)
        return this
    }

    fun addRaw(key: String, value: Double): RequestBodyHelper {
        if (mRawJson == null) {
            mRawJson = JsonObject()
        }
        mRawJson!!.addProperty(key, value)
        return this
    }

    fun builder(): RequestBody {
        return mRawJson.toString().toRequestBody(
            "application/json;charset=UTF-8".toMediaTypeOrNull()
        );
    }

    fun builder(json: String): RequestBody {
        return json.toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull());
    }

}
