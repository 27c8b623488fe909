/*
 * Exception carrying a string error code and an optional info message.
 */
package com.jh352160.basic.base

class NetworkException(val code: String, val info: String?) : Exception()
