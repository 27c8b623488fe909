/*
 * Works out how large the content behind a Uri is by reading its stream to the end, and checks a
 * byte count against a 20 MiB limit.
 */
package com.jh352160.basic.util

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.IOException
import java.io.InputStream

//20m
const val fileMaxSize = 1024 * 1024 * 20

fun getFileSize(context: Context,filePath: Uri): Int {
    var size = 0
    var inputStream: InputStream? = null
    try {
        inputStream = context.contentResolver.openInputStream(filePath)
        if (null != inputStream) {
            // Count every byte of the stream. The size stays 0 when the stream
            // cannot be opened or fails.
            var total = 0L
            val buffer = ByteArray(8192)
            while (true) {
                val read = inputStream.read(buffer)
                if (read < 0) break
                total += read
            }
            // Content larger than Int.MAX_VALUE bytes is reported as Int.MAX_VALUE.
            size = total.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        }
    } catch (e: IOException) {
        System.out.println(e.stackTrace)
        Log.e("wuuuuuuu", "file exception")
    } finally {
        inputStream?.close()
    }
    return size
}

/**
 * The limit is inclusive: exactly 20,971,520 bytes still passes.
 */
fun fileSizeAvaliable(fileSize: Long): Boolean {
    return fileSize <= fileMaxSize
}
