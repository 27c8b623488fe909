package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.util.UIHelper
import com.jh352160.basic.ktx.getLocalStr

// Rank block of the challenge detail screen: a title that opens the full ranking,
// followed by the top three users (second, first, third from left to right).
@Composable
fun ChallengeDetailRank(b: ChallengeDetailB?, rankList: SnapshotStateList<Any>) {
    // The click lambda runs outside composition, where LocalContext cannot be read, so it is
    // captured here.
    val context = LocalContext.current
    Column(Modifier.padding(top = 28.dp, start = 16.dp, end = 16.dp)) {
        ContentTitle(getLocalStr("challenge_detail_view_rank")) {
            // A null detail still opens the ranking, with an empty activity id.
            UIHelper.gotoChallengeRankActivity(context, b?.activityId ?: "")
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .background(
                    Color(0xFFF7F7F7),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(vertical = 16.dp, horizontal = 12.dp), verticalAlignment = Alignment.Bottom
        ) {
            // Podium order is second, first, third. getOrNull passes null instead of throwing when
            // fewer than three entries exist. The first slot is 62.dp against 48.dp, and bottom
            // alignment keeps all three slots on one baseline.
            ChallengeTopRankUser(2, 48.dp, rankList.getOrNull(1))
            ChallengeTopRankUser(1, 62.dp, rankList.getOrNull(0))
            ChallengeTopRankUser(3, 48.dp, rankList.getOrNull(2))
        }
    }
}
