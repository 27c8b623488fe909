/*
 * Holds a health evaluation report as a tree of plain mutable objects with no behavior. The report
 * links one evaluation, an overall score and conclusion, per-dimension reports and past reports,
 * and these in turn nest Dimension, Score, Conclusion and Material objects. Every reference and
 * String starts as null and every number as zero, so each level needs a null check before it is
 * read.
 */
package cn.bririvel.bean

class HealthEvaluationReportB {

    var reportDate:String?=null

    /**
     * Float here, while Score.score is an Int, so comparing or copying between them needs a
     * conversion.
     */
    var totalScore = 0F

    var targetScore = 0F

    var evaluation:EvaluationB?=null

    var score:Score?=null

    var evaluationConclusion:Conclusion?=null

    /**
     * Typed as ArrayList rather than read-only List, so callers can add entries to it in place.
     */
    var dimensionReports: ArrayList<DimensionReports>?=null

    var historyReports:ArrayList<HistoryReports>?=null

    /**
     * dimensionId sits beside the Dimension object, which carries its own dimensionId, and nothing
     * here keeps the two equal.
     */
    class DimensionReports{
        var dimensionId = 0L

        var dimension: Dimension?=null

        var evaluationReports:List<Reports>?=null
    }

    class Decoration{
        var cover:String?=null

        var icon:String?=null
    }

    class MediaLibrary{
        var gmtModified:String?=null

        var type:String?=null

        var tenantId = 0L

        var title:String?=null

        var mediaId = 0L

        var size = 0

        var md5:String?=null

        var gmtCreate:String?=null

        var endpoint:String?=null

        var creator = 0L
    }

    /**
     * Used by both DimensionReports and HistoryReports.
     */
    class Reports{
        var dimension:Dimension?=null

        var score: Score?=null

        var conclusion: Conclusion?=null
    }

    class Summary{
        var cover:String?=null

        var endpoint:String?=null

        var estimatedTime:String?=null

        var size = 0

        var mediaId = 0L

        var type:String?=null
    }


    class Conclusion{
        var gmtModified:String?=null

        var tenantId = 0L

        var gmtCreate:String?=null

        var statistic:Statistic?=null

        var evaluationId = 0L

        var material:Material?=null

        var dimensionId = 0L

        var title:String?=null

        var conclusionId = 0L
    }


    class Dimension{
        var gmtModified:String?=null

        var tenantId = 0L

        var gmtCreate:String?=null

        var dimensionId = 0L

        var material:Material?=null

        var title:String?=null

        var evaluationId =0L
    }

    /**
     * mediaId is a String here but a Long in MediaLibrary and Summary.
     */
    class Material{
        var size = 0

        var mediaId:String?=null

        var endpoint:String?=null

        var cover:String?=null

        var type:String?=null

        var activityId:String?=null

        var activityName:String?=null
    }


    class Score{
        var score = 0

        var ratio:String?=null
    }

    class HistoryReports{
        var score:Score?=null

        var reportDate:String?=null

        var reports:List<Reports>?=null
    }

    /**
     * An unset range reads as min 0, max 0.
     */
    class Statistic{
        var min = 0

        var max = 0

        var type:String?=null
    }

    class EvaluationB{
        var gmtModified:String?=null

        var tenantId = 0L

        var mediaLibrary:MediaLibrary?=null

        var reportType:String?=null

        var decoration:Decoration?=null

        var creator = 0L

        var title:String?=null

        var scene:String?=null

        var completedEvaluationTimes = 0

        var evaluationId = 0L

        var summary:Summary?=null

        var gmtCreate:String?=null

        var modifier = 0L

        var evaluationRecordKey = 0L

        var state:String?=null

        var questionNumber = 0
    }


}
