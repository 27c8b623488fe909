/*
 * Shows a post's media as one of three layouts, chosen in order: a video thumbnail with a centered
 * tag icon, a single cropped image, or a three-column grid of square images. Each tile opens a
 * full-screen activity through UIHelper when tapped. Images pass the whole list and the tapped
 * index, and the video passes only its first URL. The caller's modifier goes on the image or the
 * grid itself, not on the Box that wraps the video thumbnail.
 */
package cn.bririvel.ui.weight

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.bririvel.R
import cn.bririvel.util.UIHelper
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.request.videoFrameMillis
import com.jh352160.basic.ktx.setClick
import com.jh352160.basic.view.BasicImage
import com.jh352160.basic.view.VerticalGridView
import java.util.ArrayList

@Composable
fun GridImageView(
    urlList: ArrayList<String>,
    isVideo: Boolean,
    modifier: Modifier,
) {
    val context = LocalContext.current

    // In the video branch only urlList[0] is read, so the list must not be empty; any further
    // entries are ignored.
    if (isVideo) {
        val videoKey = urlList[0]
        Log.e("wuuuuuu video", "videoKey = $videoKey")
        // Thumbnail is the frame at one second into the video
        val imageRequest = ImageRequest.Builder(context)
            .data(videoKey)
            .also {
                it.videoFrameMillis(1_000)
            }
            .build()
        // The Box stacks the tag icon over the thumbnail, and the plain Modifier here leaves
        // sizing to the AsyncImage that carries the caller's modifier.
        Box(Modifier,contentAlignment = Alignment.TopStart) {
            AsyncImage(
                model = imageRequest, contentDescription = null,
                modifier = modifier
                    .heightIn(max = 250.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .setClick {
                        UIHelper.gotoVideoFullScreenActivity(context, null, videoKey);
                    },
                contentScale = ContentScale.Crop
            )

            // It is declared after the AsyncImage, so it is drawn on top of the thumbnail.
            BasicImage(
                painter = painterResource(id = R.drawable.ic_community_video_tag),
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(32.dp)
            )
        }

    } else if (urlList.size == 1) {
        // A lone image keeps its own aspect ratio up to a 250dp height, and its preview always
        // opens at index 0.
        AsyncImage(
            model = urlList[0], contentDescription = null,
            modifier = modifier
                .heightIn(max = 250.dp)
                .clip(RoundedCornerShape(8.dp))
                .setClick {
                    UIHelper.gotoImagePreviewActivity(context, urlList, 0);
                },
            contentScale = ContentScale.Crop
        )
    } else {
        // Gives three columns with 8dp gaps in both directions, and the lambda receives each
        // item's index. An empty non-video list also lands here, with zero items.
        VerticalGridView(3, urlList.size, 8.dp, 8.dp, modifier = modifier) {
            AsyncImage(
                model = urlList[it], contentDescription = null, modifier = Modifier
                    .weight(1f)
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .setClick {
                        // The index carries through, so tapping the third tile opens the preview
                        // at position 2.
                        UIHelper.gotoImagePreviewActivity(context, urlList, it);
                    },
                contentScale = ContentScale.Crop
            )
        }
    }
}
