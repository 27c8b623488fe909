/*
 * One thank-card record with its material and creation time string.
 */
package cn.bririvel.bean

class ThankCardRecordB {
    /**
     * 卡片图片地址
     */
    var material: String? = null
    var gmtCreate: String? = null
}
