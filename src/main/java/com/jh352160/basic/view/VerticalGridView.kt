/*
 * Lays out totalIndex items as rows of columnCount slots, calling content with each item's flat
 * index. Rows are separated by verticalSpace and slots by horizontalSpace.
 */
package com.jh352160.basic.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun VerticalGridView(
    columnCount: Int,
    totalIndex: Int,
    verticalSpace: Dp,
    horizontalSpace: Dp,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.(index: Int) -> Unit,
) {
    // columnCount must be positive, since step throws on zero or below; a totalIndex of zero
    // produces an empty column.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(verticalSpace),
        horizontalAlignment = Alignment.Start,
    ) {
        // One row per block of columnCount items; the last row is padded with spacers
        for (rowStart in 0 until totalIndex step columnCount) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(horizontalSpace),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(columnCount) { index ->
                    val childIndex = rowStart + index
                    // With columnCount 3 and totalIndex 7, rows start at 0, 3 and 6, and the last
                    // row renders item 6 followed by two spacers.
                    if (childIndex < totalIndex) {
                        content(childIndex)
                    } else {
                        // Weighted spacers share the row width left after the content slots.
                        Spacer(modifier = Modifier.weight(1F))
                    }
                }
            }
        }
    }
}
