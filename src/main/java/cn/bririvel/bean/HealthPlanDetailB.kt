/*
 * Models a health plan's detail as a tree of mutable holders with no behaviour. planIntroduce
 * carries the activity, its summary and description, the accounts and counters, while planTasks
 * lists days, each with its steps and their media and limits. Data goes in by setting properties
 * and comes out by reading them. Every object-typed field starts null and must be checked before
 * use. Numeric ids default to 0 and booleans to false, so a missing value cannot be told apart
 * from a real zero or false.
 */
package cn.bririvel.bean

/**
 * 卡片计划详情数据
 */
class HealthPlanDetailB {

    /**
     * Null until set, so readers must handle both null and an empty list; each element pairs one
     * day with its steps.
     */
    var planTasks: List<PlanTasks>? = null

    var planIntroduce: PlanIntroduce? = null

    class PlanIntroduce {

        var activitySummary: ActivitySummary? = null
        var tagIds: List<String>? = null
        var activity: Activity? = null
        var accounts: List<Accounts>? = null
        /**
         * Defaults to 0, so an unset value reads the same as a real zero.
         */
        var cnt: Int = 0
        var joined: Boolean = false
        var planDesc: PlanDesc? = null

        class ActivitySummary {

            var activityId: Long = 0
            var tenantId: Long = 0
            var type: String? = null
            var fileKey: String? = null
            var creator: Long = 0
            var modifier: Long = 0
            var gmtCreate: String? = null
            var gmtModified: String? = null
        }

        class Activity {

            var activityId: Long = 0
            var tenantId: Long = 0
            var category: String? = null
            var joinMode: String? = null
            var title: String? = null
            var subTitle: String? = null
            var status: String? = null
            var bannerJson: BannerJson? = null
            var creator: Long = 0
            var modifier: Long = 0
            var gmtCreate: String? = null
            var gmtModified: String? = null


            class BannerJson {
                var type: String? = null
                var data: String? = null
            }
        }

        class PlanDesc {

            /**
             * These ids and creator are strings, unlike the Long fields of Activity and
             * ActivitySummary, so matching activityId across them needs a conversion.
             */
            var activityId: String? = null
            var creator: String? = null
            var fileKey: String? = null
            var gmtCreate: String? = null
            var gmtModified: String? = null
            var modifier: String? = null
            var scene: String? = null
            var tenantId: String? = null
            var type: String? = null
        }

        class Accounts {

            /**
             * Kotlin names the accessors isReal() and setReal(), which matters to any code that
             * binds properties by getter and setter names.
             */
            var isReal: Boolean = false
            var accountId: Long = 0
            var phoneNum: String? = null
            var userName: String? = null // 用户名
            var nickName: String? = null // 昵称
            var avatar: String? = null // 头像
            var gmtCreate: String? = null // 创建时间
            var gmtModified: String? = null // 更新时间
        }
    }

    class PlanTasks {

        var theDay: TheDay? = null
        var steps: List<Steps>? = null

        class TheDay {

            var activityId: Long = 0
            var tenantId: Long = 0
            var activityGroupId: Long = 0
            var taskFrom: String? = null
            var title: String? = null
            var gmtCreate: String? = null
            var gmtModified: String? = null
            /**
             * As with isReal, the accessors are isDeleted() and setDeleted().
             */
            var isDeleted: Boolean = false
        }

        class Steps {

            var taskId: Long = 0
            var tenantId: Long = 0
            var title: String? = null
            var subTitle: String? = null
            var taskType: String? = null
            var taskDetail: TaskDetail? = null
            var gmtCreate: String? = null
            var gmtModified: String? = null
            var decoration: Decoration? = null

            // 装饰
            class Decoration {

                var cover: String? = null
                var icon: String? = null
            }

            class TaskDetail {

                /**
                 * Kept as plain strings; any structure inside extend or conditions has to be
                 * parsed by the reader.
                 */
                var extend: String? = null
                var media: Media? = null
                var taskLimit: TaskLimit? = null

                class Media {

                    var type: String? = null
                    var endpoint: String? = null
                }

                class TaskLimit {

                    var conditions: String? = null
                }
            }
        }
    }

}
