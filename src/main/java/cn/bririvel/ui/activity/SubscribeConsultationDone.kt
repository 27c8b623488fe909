/*
 * Singleton callback whose invocation does nothing.
 */
package cn.bririvel.ui.activity

/**
 * 预约咨询的空回调
 */
internal object SubscribeConsultationDone : () -> Unit {

    override fun invoke() {
    }
}
