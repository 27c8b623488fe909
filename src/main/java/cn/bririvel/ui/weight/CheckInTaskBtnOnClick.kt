/*
 * Holds a no-argument lambda that performs no action when invoked.
 */
package cn.bririvel.ui.weight

val CheckInTaskBtnOnClick = {

}
