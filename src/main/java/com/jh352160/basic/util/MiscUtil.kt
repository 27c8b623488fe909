/*
 * Hashes a string's UTF-8 bytes with MD5 into lowercase hex.
 */
package com.jh352160.basic.util

import java.math.BigInteger
import java.security.MessageDigest

object MiscUtil {

    /**
     * 字符串的 MD5（32 位小写十六进制）
     */
    fun calMd5(content: String): String {
        // BigInteger drops leading zeros, so padStart restores all 32 digits.
        return BigInteger(1, MessageDigest.getInstance("MD5").digest(content.toByteArray()))
            .toString(16)
            .padStart(32, '0')
    }
}
