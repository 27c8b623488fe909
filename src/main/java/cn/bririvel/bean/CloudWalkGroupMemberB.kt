package cn.bririvel.bean

class CloudWalkGroupMemberB {
    var accountId: String? = null
    var rank: Int? = null
    var avatar: String? = null
    var nickName: String? = null
    var department: String? = null
    var cnt: String? = null
    var value: String? = null
    /**
     * 队长的 accountId
     */
    var leader: String? = null

    fun isLeader(): Boolean = leader == accountId

    // Two answers' entries for one account are the same member (CloudWalkGroupActivity finds the
    // user's own entry in the list by this).
    override fun equals(other: Any?) = other is CloudWalkGroupMemberB && other.accountId == accountId
    override fun hashCode() = accountId.hashCode()
}
