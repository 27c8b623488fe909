/*
 * Holds a member rank list, the current member and a total score; all are read-only and start
 * null.
 */
package cn.bririvel.bean

import java.util.ArrayList

class CloudWalkPersonRankB {
    val ranks: ArrayList<CloudWalkGroupMemberB>? = null
    val current: CloudWalkGroupMemberB? = null
    val totalScore: String? = null
}
