/*
 * Describes a health column with a cover, an introduction and a level, a doctor section, an author
 * section, and two lists that share the CourseDetailsB type.
 */
package cn.bririvel.bean

class HealthColumnDetailB {
    var title: String? = null
    var coverImage: String? = null
    var introduction: String? = null
    var courseLevel: String? = null

    var doctorUrl: String? = null
    var doctorImage: String? = null
    var doctorName: String? = null
    var doctorDescription: String? = null

    var authorImage: String? = null
    var authorName: String? = null
    var authorDescription: String? = null

    /**
     * Both lists use CourseDetailsB, so the same code can read items from either one.
     */
    var subCourses: List<CourseDetailsB>? = null
    var courseDetails: List<CourseDetailsB>? = null

    class CourseDetailsB {
        var id: String? = null
        var title: String? = null
        var contentType: String? = null
        var url: String? = null
        var wordVideoUrl: String? = null
    }
}
