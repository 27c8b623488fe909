/*
 * A singleton function object that does nothing when invoked and returns Unit.
 */
package cn.bririvel.ui.activity

private object PageContentNoopAction : () -> Unit {
    override fun invoke() = Unit
}
