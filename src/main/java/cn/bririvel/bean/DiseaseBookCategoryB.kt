/*
 * Nullable disease type id and name, both null until set.
 */
package cn.bririvel.bean

class DiseaseBookCategoryB {

    var diseaseTypeId: String? = null
    var diseaseTypeName: String? = null
}
