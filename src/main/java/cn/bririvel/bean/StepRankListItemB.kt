/*
 * One step ranking row. The rank is a string, and the account, the department and the step count
 * string each sit in their own nested type.
 */
package cn.bririvel.bean

class StepRankListItemB {
    var rank: String? = null
    var account: Account? = null
    var tenantBook: TenantBook? = null
    var healthStep: HealthStep? = null

    class Account {
        var accountId: String? = null
        var nickName: String? = null
        var avatar: String? = null
    }

    class TenantBook {
        var department: String? = null
    }

    class HealthStep {
        var stepCnt: String? = null
    }
}
