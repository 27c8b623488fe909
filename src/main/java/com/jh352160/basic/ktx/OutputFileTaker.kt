/*
 * Holds an optional File in a mutable, file-private wrapper.
 */
package com.jh352160.basic.ktx

import java.io.File

private class OutputFileTaker(var file: File? = null)
