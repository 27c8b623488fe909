/*
 * Callback that uploads one picked image Uri by wrapping it in a single-item list.
 */
package cn.bririvel.ui.activity

import android.net.Uri

internal class CreateGroupUploadPicked(private val activity: CreateGroupActivity) : (Uri) -> Unit {
                override operator fun invoke(it: Uri) {
                    activity.uploadFiles(arrayListOf(it))
                }
            }
