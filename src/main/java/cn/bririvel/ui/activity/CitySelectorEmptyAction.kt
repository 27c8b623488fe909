/*
 * A shared callback that does nothing when it is invoked.
 */
package cn.bririvel.ui.activity

/**
 * @Description 城市选择器使用的空操作回调
 */
internal object CitySelectorEmptyAction : (() -> Unit) {

    override fun invoke() {
    }
}
