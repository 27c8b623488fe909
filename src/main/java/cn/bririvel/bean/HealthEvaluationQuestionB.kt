/*
 * Holds evaluation questions, each with optional material and a list of answers. Both lists start
 * empty rather than null, so callers can iterate over them without null checks.
 */
package cn.bririvel.bean

import java.io.Serializable

class HealthEvaluationQuestionB {
    /**
     * This wrapper is not Serializable itself; only Question and its nested types are.
     */
    var questions: ArrayList<Question> = arrayListOf()

    /**
     * Passed through an Intent, so it and its nested types are Serializable.
     */
    class Question : Serializable {
        var questionId: String? = null
        var title: String? = null
        var material: Material? = null
        var answers: ArrayList<Answer> = arrayListOf()

        class Material : Serializable {
            var type: String? = null
            var endpoint: String? = null
            var url: String? = null
        }

        class Answer : Serializable {
            var answerId: String? = null
            var title: String? = null
        }
    }
}
