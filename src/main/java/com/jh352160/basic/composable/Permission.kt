/*
 * Composable that wraps the RequestPermission contract: launching the returned launcher with a
 * permission name asks for that permission and passes onResult true or false for granted.
 */
package com.jh352160.basic.composable

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable

@Composable
fun RequestPermission(
    onResult: (Boolean) -> Unit
): ManagedActivityResultLauncher<String, Boolean> {

    val contract = ActivityResultContracts.RequestPermission()

    return rememberLauncherForActivityResult(contract = contract, onResult = { onResult(it) })
}
