/*
 * Function object that allows submission only when every field named in the activity's configData
 * required list has a non-empty value.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.MutableState

/**
 * 所有必填字段都不为空时才可提交
 */
class SubmitBtnEnableCheck(
    private val list: ArrayList<Pair<String, MutableState<String>>>,
    private val activity: PersonalInfoEditActivity
) : () -> Boolean {
    override fun invoke(): Boolean {
        var valid = true
        for (mutableState in list) {
            // If the config or its required list is not loaded, no field counts as required.
            val enableWhenNotEmpty = activity.configData.value?.extend?.requiredFields?.contains(mutableState.first) == true
            // For example, with required ["name"] and an empty name, the loop stops here and
            // returns false.
            if (enableWhenNotEmpty&&mutableState.second.value.isEmpty()) {
                valid = false
                break
            }
        }
        return valid
    }
}
