/*
 * Mutable disease entry whose typeId links it to a category; every field starts as null.
 */
package cn.bririvel.bean

class DiseaseItemB {

    /**
     * 疾病ID
     */
    var diseaseId: String? = null
    var icon: String? = null
    /**
     * 疾病名称
     */
    var illness: String? = null
    var isCommon: Boolean? = null
    var jumpPath: String? = null

    /**
     * 所属类别id
     */
    var typeId: String? = null
}
