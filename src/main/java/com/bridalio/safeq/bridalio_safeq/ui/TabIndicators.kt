package com.bridalio.safeq.bridalio_safeq.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.TabPosition
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A small dot under the tab's title.
 */
fun Modifier.dotIndicatorModifier(tabPosition: TabPosition): Modifier =
    fillMaxSize()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = tabPosition.left + (tabPosition.width - 4.dp) / 2, y = (-4).dp)
        .size(4.dp)
        .background(Color.White.copy(alpha = 0.5f), CircleShape)

/**
 * A pill as wide as the selected tab's title, under it.
 */
fun Modifier.pillIndicatorModifier(tabPosition: TabPosition, width: Dp): Modifier =
    fillMaxSize()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = tabPosition.left + (tabPosition.width - width) / 2, y = (-3).dp)
        .size(width = width, height = 6.dp)
        .background(Color.White, RoundedCornerShape(3.dp))
