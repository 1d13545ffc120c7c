/*
 * Renders one entry of a lazy list of content-type filters. It looks up the entry at the given
 * index and draws a StoreFilterButton. The button is marked selected when its id equals the
 * selected id, and a tap sends that entry to the click callback. Medium-width spacers pad the
 * start and end of the list.
 */
package com.norlelio.thefoodpurveyor.store

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norlelio.thefoodpurveyor.manager_cms.OutletContentType
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions

internal class StoreFiltersItemContent(
    private val items: List<OutletContentType>,
    private val selectedOutletContentTypeId: String?,
    private val onClickOutletContentType: (outletContentType: OutletContentType) -> Unit,
    private val outletContentTypes: List<OutletContentType>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val outletContentType = items[index]

        // Only index 0 gets the leading spacer, so the start gap appears once.
        if (index == 0) {
            Spacer(modifier = Modifier.width(defaultDimensions.medium))
        }

        StoreFilterButton(
            outletContentType = outletContentType,
            selected = selectedOutletContentTypeId == outletContentType.id,
            onClickCategory = { onClickOutletContentType(outletContentType) }
        )

        // The trailing spacer checks outletContentTypes' size, not items': with five
        // outletContentTypes, it is drawn only at index 4.
        if (index == outletContentTypes.size - 1) {
            Spacer(modifier = Modifier.width(defaultDimensions.medium))
        }
    }
}
