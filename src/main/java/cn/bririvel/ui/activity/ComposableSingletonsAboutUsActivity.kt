package cn.bririvel.ui.activity

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bririvel.theme.TextBlack

// Shared composable lambdas for the contact entries of the about-us screen
object ComposableSingletonsAboutUsActivity {

    /**
     * Styled the same as lambda-2 (4dp start gap, 14sp bold, TextBlack) so both entries line up;
     * change the two together.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        Text(
            text = "business@company.example",
            modifier = Modifier.padding(start = 4.dp),
            color = TextBlack,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The text is fixed and no state is read, so this single instance serves every call unchanged.
     */
    internal val `lambda-2`: @Composable () -> Unit = {
        Text(
            text = "000-0000-0000",
            modifier = Modifier.padding(start = 4.dp),
            color = TextBlack,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
