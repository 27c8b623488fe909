/*
 * Holds fixed lookup data in one singleton: two agreement page addresses and an asset base address
 * as compile-time constants, three maps from task type keys to icon URLs, a meditation catalogue
 * grouped by category, a white-noise track list and a mood list. Callers read these members
 * directly, and nothing is recomputed after setup. The const values are copied into each caller
 * when it is compiled. Every other member is built exactly once, when the object is first
 * initialized, and that includes the text fetched through getLocalStr. The lists are ArrayList
 * instances shared by all callers, so a change made through one reference is seen everywhere.
 */
package cn.bririvel.util

import cn.bririvel.bean.DailyMeditationB
import cn.bririvel.bean.MoodB
import cn.bririvel.bean.WhiteNoiseB

import com.jh352160.basic.ktx.getLocalStr

/**
 * The JVM initializes this object once, on first access to a non-const member, and that
 * initialization is thread-safe. Every getLocalStr call in WHITE_NOISE_LIST and MOOD_LIST runs at
 * that moment, and the returned strings are stored for the life of the process. A locale change
 * after that point therefore does not alter these lists. DAILY_MEDITATION_LIST is a list of
 * category-to-entries pairs, so its order is kept. Entries passing a sixth argument "en" repeat a
 * five-argument entry's id with "en" appended; for example, the "Grassland" id is the lawn entry's
 * id plus "en". In MOOD_LIST, each entry's fourth argument equals its list index as text, so entry
 * 2 carries "2".
 */
object Constant {

    /**
     * A const val is inlined into each caller at compile time, so reading it does not trigger the
     * object's initialization or any getLocalStr call. After a change to this value, every module
     * that uses it must be recompiled, or that module keeps the old text.
     */
    const val URL_PRIVACY_AGREEMENT = "https://app-site.example/privacy/"

    /**
     * Like the privacy address above, this ends with a slash. Because it is a compile-time
     * constant, it can also appear inside annotations or other constant expressions.
     */
    const val URL_USER_AGREEMENT = "https://app-site.example/user/"

    /**
     * Unlike the two agreement addresses, this base has no trailing slash, so any path joined to
     * it must begin with "/". Otherwise the host and path run together.
     */
    const val URL_ICONS = "https://public-assets.example"

    /**
     * Task type string to icon URL. A lookup with a key that is absent, or spelled with different
     * case, returns null from get, so callers need a fallback image. mapOf keeps insertion order
     * when iterated, and a key repeated later in the list would silently replace the earlier
     * value. The keys "audio", "video", "image" and "html" all map to the same URL, so these four
     * types show one shared icon. Of the three icon maps, only this one has the key "custom".
     */
    val TASKS_ICONS = mapOf(
        "drinkingWater" to "https://static-cdn.example/challenge/%E5%96%9D%E6%B0%B4%E6%8C%91%E6%88%98%E5%9B%BE%E6%A0%87.png",
        "sleep" to "https://static-cdn.example/challenge/%E6%97%A9%E7%9D%A1%E6%8C%91%E6%88%98%E5%9B%BE%E6%A0%87.png",
        "walk" to "https://static-cdn.example/challenge/%E6%AD%A5%E8%A1%8C%E6%8C%91%E6%88%98%E5%9B%BE%E6%A0%87.png",
        "custom" to "https://static-cdn.example/challenge/%E8%87%AA%E5%AE%9A%E4%B9%89%E6%8C%91%E6%88%98%E5%9B%BE%E6%A0%87.png",
        "evaluation" to "https://static-cdn.example/icons/%E6%B5%8B%E8%AF%84.png",
        "minBreathing" to "https://static-cdn.example/icons/%E5%91%BC%E5%90%B8.png",
        "exam" to "https://static-cdn.example/icons/%E8%80%83%E8%AF%95.png",
        "thankcard" to "https://static-cdn.example/icons/%E6%84%9F%E6%81%A9%E5%8D%A1.png",
        "investigation" to "https://static-cdn.example/icons/%E8%B0%83%E7%A0%94.png",
        "dailyMed" to "https://static-cdn.example/icons/%E5%86%A5%E6%83%B3.png",
        "audio" to "https://static-cdn.example/icons/%E7%B4%A0%E6%9D%90%E6%89%93%E5%8D%A1.png",
        "video" to "https://static-cdn.example/icons/%E7%B4%A0%E6%9D%90%E6%89%93%E5%8D%A1.png",
        "image" to "https://static-cdn.example/icons/%E7%B4%A0%E6%9D%90%E6%89%93%E5%8D%A1.png",
        "html" to "https://static-cdn.example/icons/%E7%B4%A0%E6%9D%90%E6%89%93%E5%8D%A1.png",
        "snstopic" to "https://static-cdn.example/icons/%E7%A4%BE%E5%8C%BA%E5%88%86%E4%BA%AB.png",
        "whitenoise" to "https://static-cdn.example/icons/%E7%99%BD%E5%99%AA%E9%9F%B3.png",
        "journalemotion" to "https://static-cdn.example/icons/%E5%BF%83%E6%83%85%E6%97%A5%E5%BF%97.png"
    )

    /**
     * Shares many keys with TASKS_ICONS, but for those keys it returns different URLs; "sleep",
     * for example, resolves to another image here. The key set also adds "plan", "step" and the
     * "first…" keys, and it has no "custom", so CLOUD_WALK_TASKS_ICONS["custom"] is null. "video"
     * and "audio" point to one identical URL. Keys such as "improveImformation",
     * "firstUsehealthTools" and "firstaimStep22" are matched exactly as written, so an incoming
     * key must use the same spelling and case.
     */
    val CLOUD_WALK_TASKS_ICONS = mapOf(
        "drinkingWater" to "https://public-assets.example/app/task/%E5%96%9D%E6%B0%B4.png",
        "sleep" to "https://public-assets.example/app/task/%E7%9D%A1%E7%9C%A0.png",
        "walk" to "https://public-assets.example/app/task/%E6%AD%A5%E8%A1%8C%E3%80%81%E5%81%A5%E6%AD%A5%E8%B5%B0.png",
        "improveImformation" to "https://static-cdn.example/static/task/improveImformation.png",
        "firstAuthorizationGetSteps" to "https://public-assets.example/static/task/firstAuthorizationGetSteps.png",
        "firstCiEvaluation" to "https://public-assets.example/static/task/firstCiEvaluation.png",
        "firstCommentPost" to "https://public-assets.example/static/task/firstCommentPost.png",
        "firstCreateChallenge" to "https://public-assets.example/static/task/firstCreateChallenge.png",
        "firstJoinChallenge" to "https://public-assets.example/static/task/firstJoinChallenge.png",
        "firstJoinPlan" to "https://public-assets.example/static/task/firstJoinPlan.png",
        "firstPublishPost" to "https://public-assets.example/static/task/firstPublishPost.png",
        "firstUsehealthTools" to "https://public-assets.example/static/task/firstUsehealthTools.png",
        "firstaimStep" to "https://public-assets.example/static/task/firstaimStep.png",
        "firstaimStep22" to "https://public-assets.example/static/task/%E8%AF%84%E8%AE%BA%E7%A4%BE%E5%8C%BA%E5%8A%A8%E6%80%81.png",
        "dailyMed" to "https://static-cdn.example/static/dailyMed.png",
        "evaluation" to "https://static-cdn.example/static/evaluation.png",
        "exam" to "https://static-cdn.example/static/exam.png",
        "html" to "https://static-cdn.example/static/html.png",
        "video" to "https://public-assets.example/static/task/video.png",
        "audio" to "https://public-assets.example/static/task/video.png",
        "investigation" to "https://static-cdn.example/static/investigation.png",
        "journalemotion" to "https://static-cdn.example/static/journalemotion.png",
        "minBreathing" to "https://static-cdn.example/static/minBreathing.png",
        "snstopic" to "https://static-cdn.example/static/snstopic.png",
        "thankcard" to "https://static-cdn.example/static/thankcard.png",
        "whitenoise" to "https://static-cdn.example/static/whitenoise.png",
        "image" to "https://static-cdn.example/static/image.png",
        "plan" to "https://static-cdn.example/static/plan.png",
        "step" to "https://static-cdn.example/static/step.png"
    )

    /**
     * All ten keys here also exist in CLOUD_WALK_TASKS_ICONS. Nine of them point to a different
     * URL in that map; only "improveImformation" has the identical URL in both. The map a screen
     * reads from therefore decides which image is shown. This map has no general task types, so a
     * key like "walk" returns null here.
     */
    val CHECK_IN_TASKS_ICONS = mapOf(
        "firstaimStep" to "https://static-cdn.example/static/task/firstaimStep.png",
        "firstAuthorizationGetSteps" to "https://static-cdn.example/static/task/firstAuthorizationGetSteps.png",
        "firstCiEvaluation" to "https://static-cdn.example/static/task/firstCiEvaluation.png",
        "firstCommentPost" to "https://static-cdn.example/static/task/firstCommentPost.png",
        "firstCreateChallenge" to "https://static-cdn.example/static/task/firstCreateChallenge.png",
        "firstJoinChallenge" to "https://static-cdn.example/static/task/firstJoinChallenge.png",
        "firstJoinPlan" to "https://static-cdn.example/static/task/firstJoinPlan.png",
        "firstPublishPost" to "https://static-cdn.example/static/task/firstPublishPost.png",
        "firstUsehealthTools" to "https://static-cdn.example/static/task/firstUsehealthTools.png",
        "improveImformation" to "https://static-cdn.example/static/task/improveImformation.png"
    )

    //静心冥想
    val DAILY_MEDITATION_LIST = arrayListOf(
        "职场压力" to
                arrayListOf(
                    DailyMeditationB("工作间隙", "https://miniapp-assets.example/tool_audio/cover/%E5%B7%A5%E4%BD%9C%E9%97%B4%E6%AD%87%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E5%B7%A5%E4%BD%9C%E9%97%B4%E6%AD%87%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E5%B7%A5%E4%BD%9C%E9%97%B4%E6%AD%87%E6%9C%89%E9%85%8D%E4%B9%90.mp3", "f06a1045998c4b95bf0a14d367798e9f"),
                    DailyMeditationB("工作之前", "https://miniapp-assets.example/tool_audio/cover/%E5%B7%A5%E4%BD%9C%E4%B9%8B%E5%89%8D%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E5%B7%A5%E4%BD%9C%E4%B9%8B%E5%89%8D%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E5%B7%A5%E4%BD%9C%E4%B9%8B%E5%89%8D%E6%9C%89%E9%85%8D%E4%B9%90.mp3", "9f59dcf981d649baa24871bc951b11de"),
                    DailyMeditationB("午间小憩", "https://miniapp-assets.example/tool_audio/cover/%E5%8D%88%E9%97%B4%E5%B0%8F%E6%86%A9%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E5%8D%88%E9%97%B4%E5%B0%8F%E6%86%A9%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E5%8D%88%E9%97%B4%E5%B0%8F%E6%86%A9%E6%97%A0%E9%85%8D%E4%B9%90.mp3", "bbd60c9f03564766bbbbddb585546fca"),
                    DailyMeditationB("下班通勤", "https://miniapp-assets.example/tool_audio/cover/%E4%B8%8B%E7%8F%AD%E9%80%9A%E5%8B%A4%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E4%B8%8B%E7%8F%AD%E9%80%9A%E5%8B%A4%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E4%B8%8B%E7%8F%AD%E9%80%9A%E5%8B%A4%E6%9C%89%E9%85%8D%E4%B9%90.mp3", "3c0fa7d5ab42434e8360392cc80c0462"),
                    DailyMeditationB("眼部放松", "https://miniapp-assets.example/tool_audio/cover/%E7%9C%BC%E9%83%A8%E6%94%BE%E6%9D%BE%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E7%9C%BC%E9%83%A8%E6%94%BE%E6%9D%BE%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E7%9C%BC%E9%83%A8%E6%94%BE%E6%9D%BE%E6%9C%89%E9%85%8D%E4%B9%90.mp3", "0599b4d725f4454faf4cad89cf4718ae"),
                    DailyMeditationB("草坪", "https://miniapp-assets.example/tool_audio/cover/%E8%8D%89%E5%9D%AA%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E8%8D%89%E5%9D%AA%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E8%8D%89%E5%9C%B0%E6%9C%89%E9%85%8D%E4%B9%90%E6%94%B9.mp3", "5da5e3fc21b741ed8b6a405f70f572f9"),
                    DailyMeditationB("海滩", "https://miniapp-assets.example/tool_audio/cover/%E6%B5%B7%E6%BB%A9%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E6%B5%B7%E6%BB%A9%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E6%B2%99%E6%BB%A9%E6%9C%89%E9%85%8D%E4%B9%90%E6%94%B9.mp3", "3040a3b41efc4deab1a2f0feb4363836"),
                    DailyMeditationB("花园", "https://miniapp-assets.example/tool_audio/cover/%E8%8A%B1%E5%9B%AD%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E8%8A%B1%E5%9B%AD%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E8%8A%B1%E6%9C%89%E9%85%8D%E4%B9%90%E6%94%B9.mp3", "7b81b620c5c94693bc66aa6ec22526ac"),
                    DailyMeditationB("森林", "https://miniapp-assets.example/tool_audio/cover/%E6%A3%AE%E6%9E%97%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E6%A3%AE%E6%9E%97%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E6%A3%AE%E6%9E%97%E6%9C%89%E9%85%8D%E4%B9%90%E6%94%B9.mp3", "3d1ddd610a9746a2b27e9379e131d2cc"),
                    DailyMeditationB("乡村", "https://miniapp-assets.example/tool_audio/cover/%E4%B9%A1%E6%9D%91%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E4%B9%A1%E6%9D%91%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E5%86%9C%E6%9D%91%E6%9C%89%E9%85%8D%E4%B9%90%E6%94%B9.mp3", "8e48f1e9e8f442f0b5e150b0fb98c8ed"),
                    DailyMeditationB("自信", "https://miniapp-assets.example/tool_audio/cover/%E8%87%AA%E4%BF%A1%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E8%87%AA%E4%BF%A1%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E8%87%AA%E4%BF%A1%E6%9C%89%E9%85%8D%E4%B9%90%E6%94%B9.mp3", "12bb6bf50356418fa4a9d5c6c856c98b"),
                    DailyMeditationB("不想上班", "https://miniapp-assets.example/tool_audio/cover/%E4%B8%8D%E6%83%B3%E5%87%BA%E9%97%A8%E4%B8%8A%E7%8F%AD%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E4%B8%8D%E6%83%B3%E5%87%BA%E9%97%A8%E4%B8%8A%E7%8F%AD%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E4%B8%8D%E6%83%B3%E4%B8%8A%E7%8F%AD%E6%9C%89%E9%85%8D%E4%B9%90.mp3", "f1a21a2002d44f4280184692105417d9"),
                    DailyMeditationB("担心人际冲突", "https://miniapp-assets.example/tool_audio/cover/%E6%8B%85%E5%BF%83%E4%BA%BA%E9%99%85%E5%86%B2%E7%AA%81%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E6%8B%85%E5%BF%83%E4%BA%BA%E9%99%85%E5%86%B2%E7%AA%81%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E6%8B%85%E5%BF%83%E4%BA%BA%E9%99%85%E5%86%B2%E7%AA%81%E6%9C%89%E9%85%8D%E4%B9%90.mp3", "41f3ff641df2451a930105fae8292c35"),
                    DailyMeditationB("等出租车上班", "https://miniapp-assets.example/tool_audio/cover/%E7%AD%89%E5%87%BA%E7%A7%9F%E8%BD%A6%E4%B8%8A%E7%8F%AD%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E7%AD%89%E5%87%BA%E7%A7%9F%E8%BD%A6%E4%B8%8A%E7%8F%AD%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E7%AD%89%E5%87%BA%E7%A7%9F%E8%BD%A6%E6%9C%89%E9%85%8D%E4%B9%90.mp3", "2a0de215e360437cb12ba5a96ef5b73d"),
                    DailyMeditationB("走路下班", "https://miniapp-assets.example/tool_audio/cover/%E8%B5%B0%E8%B7%AF%E4%B8%8B%E7%8F%AD%E7%9A%84%E8%B7%AF%E4%B8%8A%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E8%B5%B0%E8%B7%AF%E4%B8%8B%E7%8F%AD%E7%9A%84%E8%B7%AF%E4%B8%8A%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E8%B5%B0%E8%B7%AF%E4%B8%8B%E7%8F%AD%E6%9C%89%E9%85%8D%E4%B9%90.mp3", "23faa41957854e88bfa9e092dd684355"),
                    DailyMeditationB("坐车下班", "https://miniapp-assets.example/tool_audio/cover/%E5%9D%90%E8%BD%A6%E4%B8%8B%E7%8F%AD%E7%9A%84%E8%B7%AF%E4%B8%8A%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E5%9D%90%E8%BD%A6%E4%B8%8B%E7%8F%AD%E7%9A%84%E8%B7%AF%E4%B8%8A%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E5%9D%90%E8%BD%A6%E5%9B%9E%E5%AE%B6%E6%9C%89%E9%85%8D%E4%B9%90.mp3", "ab0a6be4a34d463385993b0f36bc5942"),
                    DailyMeditationB("Grassland", "https://miniapp-assets.example/tool_audio/cover/%E8%8D%89%E5%9D%AA%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E8%8D%89%E5%9D%AA%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E8%8D%89%E5%9C%B0_grassland.mp3", "5da5e3fc21b741ed8b6a405f70f572f9en", "en"),
                    DailyMeditationB("The Beach", "https://miniapp-assets.example/tool_audio/cover/%E6%B5%B7%E6%BB%A9%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E6%B5%B7%E6%BB%A9%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E6%B5%B7%E6%BB%A9_TheBeach.mp3", "3040a3b41efc4deab1a2f0feb4363836en", "en"),
                    DailyMeditationB("Sea of flowers", "https://miniapp-assets.example/tool_audio/cover/%E8%8A%B1%E5%9B%AD%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E8%8A%B1%E5%9B%AD%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E8%8A%B1%E6%B5%B7_SeaOfFlowers.mp3", "7b81b620c5c94693bc66aa6ec22526acen", "en"),
                    DailyMeditationB("Forest", "https://miniapp-assets.example/tool_audio/cover/%E6%A3%AE%E6%9E%97%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E6%A3%AE%E6%9E%97%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E6%A3%AE%E6%9E%97_Forest.mp3", "3d1ddd610a9746a2b27e9379e131d2ccen", "en"),
                    DailyMeditationB("Country summer evening", "https://miniapp-assets.example/tool_audio/cover/%E4%B9%A1%E6%9D%91%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E4%B9%A1%E6%9D%91%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E4%B9%A1%E6%9D%91%E5%A4%8F%E6%97%A5%E6%99%9A%E4%B8%8A_CountrySummerEvening.mp3", "8e48f1e9e8f442f0b5e150b0fb98c8eden", "en"),
                    DailyMeditationB("Confidence", "https://miniapp-assets.example/tool_audio/cover/%E8%87%AA%E4%BF%A1%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E8%87%AA%E4%BF%A1%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E8%87%AA%E4%BF%A1_Confidence.mp3", "12bb6bf50356418fa4a9d5c6c856c98ben", "en"),
                ),
        "情绪缓解" to
                arrayListOf(
                    DailyMeditationB("大脑SPA-a", "https://miniapp-assets.example/tool_audio/cover/%E5%A4%A7%E8%84%91SPA-a%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E5%A4%A7%E8%84%91SPA-a%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E5%A4%A7%E8%84%91SPA-a.mp3", "30d01e6df2ec43519d4df7070294bbd5"),
                    DailyMeditationB("大脑SPA-b", "https://miniapp-assets.example/tool_audio/cover/%E5%A4%A7%E8%84%91SPA-b%E6%9C%89%E9%85%8D%E4%B9%90%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E5%A4%A7%E8%84%91SPA-b%E6%9C%89%E9%85%8D%E4%B9%90.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E5%A4%A7%E8%84%91SPA-b%E6%9C%89%E9%85%8D%E4%B9%90.mp3", "4234946a54074a8895043cd9e71cfb5e"),
                    DailyMeditationB("脑波纯音乐", "https://miniapp-assets.example/tool_audio/cover/%E8%84%91%E6%B3%A2%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E6%94%BE%E6%9D%BE%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E8%84%91%E6%B3%A2%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E6%94%BE%E6%9D%BE%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E8%84%91%E6%B3%A2%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E6%94%BE%E6%9D%BE.mp3", "365a36ec28124ce4952eefb5b33b4672"),
                    DailyMeditationB("雨天", "https://miniapp-assets.example/tool_audio/cover/%E6%83%85%E5%A2%83%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E9%9B%A8%E5%A4%A9%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E6%83%85%E5%A2%83%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E9%9B%A8%E5%A4%A9%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E6%83%85%E5%A2%83%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E9%9B%A8%E5%A4%A9.mp3", "53e66046cc6644c9a5af042f1bd5b24c"),
                    DailyMeditationB("情绪传送带", "https://miniapp-assets.example/tool_audio/cover/%E4%BC%A0%E9%80%81%E5%B8%A6%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E4%BC%A0%E9%80%81%E5%B8%A6%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E4%BC%A0%E9%80%81%E5%B8%A6%E7%BB%83%E4%B9%A0%E6%9C%89%E9%85%8D%E4%B9%90%E6%94%B9.mp3", "c640ac2068c84be39b4109a8a7db1470"),
                    DailyMeditationB("呼吸与身体的正念", "https://miniapp-assets.example/tool_audio/cover/%E5%91%BC%E5%90%B8%E4%B8%8E%E8%BA%AB%E4%BD%93%E7%9A%84%E6%AD%A3%E5%BF%B5%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E5%91%BC%E5%90%B8%E4%B8%8E%E8%BA%AB%E4%BD%93%E7%9A%84%E6%AD%A3%E5%BF%B5%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E5%91%BC%E5%90%B8%E4%B8%8E%E8%BA%AB%E4%BD%93%E7%9A%84%E6%AD%A3%E5%BF%B5%E6%9C%89%E9%85%8D%E4%B9%90%E6%94%B9.mp3", "ba1f893de8a7445ca23e8979082fe366"),
                    DailyMeditationB("Brain Calming Music", "https://miniapp-assets.example/tool_audio/cover/%E8%84%91%E6%B3%A2%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E6%94%BE%E6%9D%BE%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E8%84%91%E6%B3%A2%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E6%94%BE%E6%9D%BE%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E8%84%91%E6%B3%A2%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E6%94%BE%E6%9D%BE.mp3", "365a36ec28124ce4952eefb5b33b4672en", "en"),
                    DailyMeditationB("Rainy Day", "https://miniapp-assets.example/tool_audio/cover/%E8%84%91%E6%B3%A2%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E6%94%BE%E6%9D%BE%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E8%84%91%E6%B3%A2%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E6%94%BE%E6%9D%BE%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E6%83%85%E5%A2%83%E7%BA%AF%E9%9F%B3%E4%B9%90%E2%80%94%E2%80%94%E9%9B%A8%E5%A4%A9.mp3", "53e66046cc6644c9a5af042f1bd5b24cen", "en"),
                ),
        "快速入睡" to
                arrayListOf(
                    DailyMeditationB("晚安助眠", "https://miniapp-assets.example/tool_audio/cover/%E6%99%9A%E5%AE%89%E5%8A%A9%E7%9C%A0%20%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E6%99%9A%E5%AE%89%E5%8A%A9%E7%9C%A0%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E9%97%AD%E7%9C%BC%E8%A7%82%E5%AF%9F%E5%A4%B4%E8%84%91%E4%B8%AD%E5%87%BA%E7%8E%B0%E7%9A%84%E4%B8%80%E5%8F%AA%E7%BE%8A%EF%BC%88%E4%BC%B4%E5%A5%8F%EF%BC%89.wav", "d9aeaa25c4374f4e8dc5433086d41743"),
                    DailyMeditationB("Sleep Lullabies", "https://miniapp-assets.example/tool_audio/cover/%E6%99%9A%E5%AE%89%E5%8A%A9%E7%9C%A0%20%E5%B0%8F%E5%9B%BE.jpg", "https://miniapp-assets.example/tool_audio/background/%E6%99%9A%E5%AE%89%E5%8A%A9%E7%9C%A0%E8%83%8C%E6%99%AF%E5%9B%BE.jpg", "https://miniapp-assets.example/challenge_media_lib/backgroud/audio/%E9%97%AD%E7%9C%BC%E8%A7%82%E5%AF%9F%E5%A4%B4%E8%84%91%E4%B8%AD%E5%87%BA%E7%8E%B0%E7%9A%84%E4%B8%80%E5%8F%AA%E7%BE%8A%EF%BC%88%E4%BC%B4%E5%A5%8F%EF%BC%89.wav", "d9aeaa25c4374f4e8dc5433086d41743en", "en"),
                )
    )

    //白噪音
    val WHITE_NOISE_LIST = arrayListOf(
        WhiteNoiseB(
            "Wind Shaking the Barley",
            getLocalStr("white_noise_list_1"),
            "https://media-cdn.example/white-noise/video/blue_gold.mp4",
            "https://media-cdn.example/white-noise/audio/blue_gold.m4a"
        ),
        WhiteNoiseB(
            "Water Dripping",
            getLocalStr("white_noise_list_2"),
            "https://media-cdn.example/white-noise/video/calm_river.mp4",
            "https://media-cdn.example/white-noise/audio/calm_river.m4a"
        ),
        WhiteNoiseB(
            "Insects Chirping",
            getLocalStr("white_noise_list_3"),
            "https://media-cdn.example/white-noise/video/evening_crickets.mp4",
            "https://media-cdn.example/white-noise/audio/evening_crickets.m4a"
        ),
        WhiteNoiseB(
            "Fireplace",
            getLocalStr("white_noise_list_4"),
            "https://media-cdn.example/white-noise/video/fireplace.mp4",
            "https://media-cdn.example/white-noise/audio/fireplace.m4a"
        ),
        WhiteNoiseB(
            "Flowing Brook",
            getLocalStr("white_noise_list_5"),
            "https://media-cdn.example/white-noise/video2.0/foggy_stream.mov",
            "https://media-cdn.example/white-noise/audio/foggy_stream.m4a"
        ),
        WhiteNoiseB(
            "Raindrops on Plantain",
            getLocalStr("white_noise_list_6"),
            "https://media-cdn.example/white-noise/video/garden_rain.mp4",
            "https://media-cdn.example/white-noise/audio/garden_rain.wav"
        ),
        WhiteNoiseB(
            "Birds Singing in the Hollow",
            getLocalStr("white_noise_list_7"),
            "https://media-cdn.example/white-noise/video/jasper_lake.mp4",
            "https://media-cdn.example/white-noise/audio/jasper_lake.m4a"
        ),
        WhiteNoiseB(
            "Valley",
            getLocalStr("white_noise_list_8"),
            "https://media-cdn.example/white-noise/video/mountain_lake.mp4",
            "https://media-cdn.example/white-noise/audio/mountain_lake.m4a"
        ),
        WhiteNoiseB(
            "Running Water",
            getLocalStr("white_noise_list_9"),
            "https://media-cdn.example/white-noise/video/mystic_fountain.mp4",
            "https://media-cdn.example/white-noise/audio/mystic_fountain.m4a"
        ),
        WhiteNoiseB(
            "Hard Rain",
            getLocalStr("white_noise_list_10"),
            "https://media-cdn.example/white-noise/video2.0/pouring_rain.mp4",
            "https://media-cdn.example/white-noise/audio/pouring_rain.m4a"
        ),
        WhiteNoiseB(
            "Birds Singing in Flowers",
            getLocalStr("white_noise_list_11"),
            "https://media-cdn.example/white-noise/video2.0/summer_meadow.mp4",
            "https://media-cdn.example/white-noise/audio/summer_meadow.m4a"
        ),
        WhiteNoiseB(
            "Shallow Waves on Sand",
            getLocalStr("white_noise_list_12"),
            "https://media-cdn.example/white-noise/video2.0/sunset_beach.mp4",
            "https://media-cdn.example/white-noise/audio/sunset_beach.m4a"
        ),
        WhiteNoiseB(
            "Waterfall",
            getLocalStr("white_noise_list_13"),
            "https://media-cdn.example/white-noise/video/the_waterfall.mp4",
            "https://media-cdn.example/white-noise/audio/the_waterfall.m4a"
        ),
        WhiteNoiseB(
            "Thunderstorm",
            getLocalStr("white_noise_list_14"),
            "https://media-cdn.example/white-noise/video/thunderstorm.mp4",
            "https://media-cdn.example/white-noise/audio/thunderstorm.m4a"
        ),
        WhiteNoiseB(
            "Tide Water",
            getLocalStr("white_noise_list_15"),
            "https://media-cdn.example/white-noise/video2.0/tropical_beach.mp4",
            "https://media-cdn.example/white-noise/audio/tropical_beach.m4a"
        ),
        WhiteNoiseB(
            "Streams Flowing",
            getLocalStr("white_noise_list_16"),
            "https://media-cdn.example/white-noise/video2.0/woodland_lake.mp4",
            "https://media-cdn.example/white-noise/audio/woodland_lake.m4a"
        )
    )

    //心情日志心情列表
    val MOOD_LIST = arrayListOf(
        MoodB(
            "terrible",
            getLocalStr("mood_list_terrible"),
            "https://miniapp-assets.example/mini-program-image-new/terrible.png",
            "0",
            getLocalStr("mood_list_terrible_desc"),
            0xFFC5CDDD
        ),
        MoodB(
            "bad",
            getLocalStr("mood_list_bad"),
            "https://miniapp-assets.example/mini-program-image-new/bad.png",
            "1",
            getLocalStr("mood_list_bad_desc"),
            0xFFB2D4F9
        ),
        MoodB(
            "general",
            getLocalStr("mood_list_general"),
            "https://miniapp-assets.example/mini-program-image-new/general.png",
            "2",
            getLocalStr("mood_list_general_desc"),
            0xFFA5DED3
        ),
        MoodB(
            "good",
            getLocalStr("mood_list_good"),
            "https://miniapp-assets.example/mini-program-image-new/good.png",
            "3",
            getLocalStr("mood_list_good_desc"),
            0xFFF8D49D
        ),
        MoodB(
            "veryGood",
            getLocalStr("mood_list_very_good"),
            "https://miniapp-assets.example/mini-program-image-new/veryGood.png",
            "4",
            getLocalStr("mood_list_very_good_desc"),
            0xFFF4B79E
        )
    )
}
