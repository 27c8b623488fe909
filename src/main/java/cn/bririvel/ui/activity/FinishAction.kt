/*
 * Wraps the given activity's finish call as a no-argument function object.
 */
package cn.bririvel.ui.activity

import com.jh352160.basic.base.BaseActivity

internal class FinishAction(
    private val context: BaseActivity
) : () -> Unit {
    override fun invoke() = context.finish()
}
