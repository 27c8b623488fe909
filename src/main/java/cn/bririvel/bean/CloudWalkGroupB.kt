/*
 * Pairs a ranked member list with the current entry; both start null.
 */
package cn.bririvel.bean

import java.util.ArrayList

class CloudWalkGroupB {
    var voRanks:ArrayList<CloudWalkGroupMemberB>? = null
    var voCurrent:CloudWalkGroupMemberB? = null
}
