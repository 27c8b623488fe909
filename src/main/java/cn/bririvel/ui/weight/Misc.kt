/*
 * Provides two small Compose pieces: an avatar that falls back to a bundled drawable when no URL
 * is given, and a thin full-width divider line.
 */
package cn.bririvel.ui.weight

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.jh352160.basic.view.BasicImage

import cn.bririvel.R

@Composable fun AvatarView(avatarUrl: String?, modifier: Modifier = Modifier.size(40.dp)) {
    // Null and empty strings both pick the local default drawable. Only a non-empty URL is loaded
    // through Coil's AsyncImage, and only that branch clips to a circle.
    if (avatarUrl.isNullOrEmpty()) BasicImage(painterResource(R.drawable.ic_default_avatar), null, modifier = modifier, contentScale = ContentScale.Crop)
    else AsyncImage(model = avatarUrl, contentDescription = null, modifier = modifier.clip(CircleShape), contentScale = ContentScale.Crop)
}

@Composable fun DivideLine(color: Color = Color(0xFFE7E7E7), modifier: Modifier = Modifier) {
    // Painting the background of an empty Spacer makes the line occupy real layout space, so
    // siblings in a Column are separated by its 1 dp height.
    Spacer(modifier = modifier.fillMaxWidth().height(1.dp).background(color = color),)
}
