/*
 * One course category with its course list; each course has a cover image and a background colour
 * string.
 */
package cn.bririvel.bean

class HealthColumnListB {
    var courseCategory: CourseCategory? = null
    var courses: List<Course>? = null

    class CourseCategory {
        var courseCategory: String? = null
        var courseCategoryName: String? = null
    }

    class Course {
        var id: String? = null
        var title: String? = null
        var coverImage: String? = null
        /**
         * 形如 "#RRGGBB"
         */
        var coverBackground: String? = null
        /**
         * Kept as a raw string; no allowed values are fixed here.
         */
        var contentType: String? = null
    }
}
