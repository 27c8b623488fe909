/*
 * Full-screen image viewer: the activity reads a list of image strings and a start index from its
 * intent and shows them in a horizontal pager. Each page loads its image with Coil and keeps its
 * own scale and offset state. Pinch and drag gestures change that state, and the graphics layer
 * applies it when the image is drawn. Zoom is cleared once a page is swiped fully out of view. A
 * tap closes the activity.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.calculateCurrentOffsetForPage
import com.google.accompanist.pager.rememberPagerState
import com.jh352160.basic.base.BaseActivity
import kotlin.math.absoluteValue

class ImagePreviewActivity : BaseActivity(){

    @Composable
    override fun Layout() {
        // The caller must put an ArrayList<String> under "images", or this cast throws; "index"
        // falls back to the first page when absent.
        val images = intent.getSerializableExtra("images") as ArrayList<String>
        val currentPage = intent.getIntExtra("index", 0)
        ImageBrowserScreen(images,currentPage)
    }

    @OptIn(ExperimentalPagerApi::class)
    @Composable
    fun ImageBrowserScreen(images: List<String>, currentIndex: Int) {
        // The pager opens on the requested index, so that index must be within the bounds of
        // images.
        val pagerState = rememberPagerState(currentIndex)

        Box() {
            HorizontalPager(
                count = images.size,
                modifier = Modifier.fillMaxSize(),
                state = pagerState,
                contentPadding = PaddingValues(horizontal = 0.dp)
            ) { page ->
                System.out.println("ImageBrowserItem current page: $page")
                val pagerScope = this
                // The pager scope is handed down so the item can measure how far its own page has
                // been swiped.
                ImageBrowserItem(images[page],page,pagerScope)
            }

            LaunchedEffect(pagerState) {
                snapshotFlow { pagerState }.collect { pageState ->
                    System.out.println("ImageBrowserItem LaunchedEffect pageState currentPageOffset: $pageState.currentPageOffset")
                }
            }
        }
    }

    @OptIn(ExperimentalPagerApi::class)
    @Composable
    fun ImageBrowserItem(image: String,page: Int = 0,pagerScope: PagerScope) {
        // Scale and offset are remembered per page composition, so each image zooms independently.
        var scale by remember { mutableStateOf(1f) }
        var offset by remember { mutableStateOf(Offset.Zero) }
        // Zoom is multiplied into the current scale and clamped to 1..5: at scale 4 a zoomChange
        // of 1.5 gives 6, stored as 5; at scale 2 a zoomChange of 0.2 gives 0.4, stored as 1. Pan
        // deltas accumulate without limit.
        val transformableState = rememberTransformableState { zoomChange, offsetChange, _ ->
            scale = (zoomChange * scale).coerceAtLeast(1f)
            scale = if (scale > 5f) 5f else scale
            offset += offsetChange
            System.out.println("ImageBrowserItem detectTapGestures rememberTransformableState scale: $scale")
        }

        Surface(modifier = Modifier.fillMaxSize(), color = Color.Black) {
            AsyncImage(
                model = image,
                contentDescription = "",
                modifier = Modifier
                    .transformable(state = transformableState)
                    .graphicsLayer {
                        // Scaling and translating in the layer changes only drawing, not the
                        // measured size inside the Surface.
                        scaleX = scale
                        scaleY = scale
                        translationX = offset.x
                        translationY = offset.y
                        // Reset the zoom once the page has been swiped fully out of view
                        val pageOffset = pagerScope.calculateCurrentOffsetForPage(page).absoluteValue
                        // The offset is 0 when the page is centred and reaches 1 when it lies one
                        // full page away, so zoom is reset only once the page has left the screen.
                        if (pageOffset == 1f) {
                            scale = 1.0f
                            offset = Offset.Zero
                        }
                        System.out.println("ImageBrowserItem pagerScope calculateCurrentOffsetForPage pageOffset: $pageOffset")
                    }
                    .pointerInput(Unit) {
                        // A single tap anywhere on the image ends the activity; keying on Unit
                        // keeps the detector from restarting on recomposition.
                        detectTapGestures(
                            onTap = {
                                finish()
                            }
                        )
                    },
                contentScale = ContentScale.Fit
            )
        }

    }

}
