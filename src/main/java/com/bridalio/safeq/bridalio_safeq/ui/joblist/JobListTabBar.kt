/*
 * Draws a scrollable row of three job-folder tabs whose selection lives in the caller's
 * MutableState. Clicking a tab writes back the JobFolder whose index matches that tab's position.
 * Each title reports its laid-out width into a remembered state list. The indicator puts a dot
 * under every tab and a pill under the selected one, sized from that list. Widths start at 0.dp,
 * so the pill only gets its real size after the first text layout.
 */
package com.bridalio.safeq.bridalio_safeq.ui.joblist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bridalio.safeq.bridalio_safeq.R
import com.bridalio.safeq.bridalio_safeq.ui.dotIndicatorModifier
import com.bridalio.safeq.bridalio_safeq.ui.pillIndicatorModifier
import com.bridalio.safeq.bridalio_safeq.ui.theme.primary

/**
 * Each selected JobFolder.index must fall within 0..2, or tabPositions and tabWidths lookups fail;
 * a click throws if no JobFolder has the clicked index.
 */
@Composable
fun JobListTabBar(
        selectedTabState: MutableState<JobFolder>
) {

    // Reading the state here makes the row recompose whenever the selection changes.
    val selectedTab = selectedTabState.value
    val density = LocalDensity.current
    // List order defines the tab index that is matched against JobFolder.index.
    val tabTitles = listOf(
            stringResource(id = R.string.waiting),
            stringResource(id = R.string.printed),
            stringResource(id = R.string.favorite)
    )
    // Measured width of each tab title, used to size the pill indicator
    val tabWidths = remember { mutableStateListOf(*Array(tabTitles.size) { 0.dp }) }
    // The empty divider removes the default line under the row.
    ScrollableTabRow(
            selectedTabIndex = selectedTab.index,
            modifier = Modifier.height(40.dp),
            backgroundColor = Color.primary,
            edgePadding = 20.dp,
            indicator = { tabPositions ->

                // Dots indicator
                for (index in tabTitles.indices) {
                    // tabPositions holds one entry per tab, in the same order as tabTitles.
                    Box(Modifier.dotIndicatorModifier(tabPositions[index]))
                }

                // Pill indicator
                Box(Modifier.pillIndicatorModifier(tabPositions[selectedTab.index], tabWidths[selectedTab.index]))
            },
            divider = {},
            tabs = {
                tabTitles.forEachIndexed { index, title ->
                    val isSelected = selectedTab.index == index
                    // Writing into tabWidths recomposes the pill; at density 2.0, a 180 px title
                    // width is stored as 90.dp.
                    Tab(
                            selected = isSelected,
                            onClick = remember(selectedTabState, index) {
                                { selectedTabState.value = JobFolder.values().first { it.index == index } }
                            },
                            text = {
                                Text(
                                        text = title,
                                        color = colorResource(R.color.white),
                                        onTextLayout = remember(tabWidths, index, density) {
                                            { textLayoutResult ->
                                                tabWidths[index] = with(density) { textLayoutResult.size.width.toDp() }
                                            }
                                        }
                                )
                            }
                    )
                }
            }
    )
}
