/*
 * A settings row whose title takes the width the trailing switch or spinner leaves over.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * A label with a switch; while loading, a spinner stands in for the switch. onClick gets the state
 * the switch is turned to.
 */
@Composable
fun ToggleField(
    title: String,
    isChecked: Boolean,
    isLoading: Boolean = false,
    maxLines: Int = 1,
    onClick: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) makes a long title wrap or cut off at maxLines rather than push the switch
        // out of the row.
        CustomText(text = title, maxLines = maxLines, modifier = Modifier.weight(1f))
        if (isLoading) {
            // While isLoading, the spinner replaces the switch, so no toggle can be made.
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = plum, strokeWidth = 2.dp)
        } else {
            // The switch is controlled: it shows isChecked and passes the requested new state to
            // onClick. It only moves once the caller changes isChecked.
            Switch(
                checked = isChecked,
                onCheckedChange = onClick,
                colors = SwitchDefaults.colors(checkedTrackColor = plum, uncheckedTrackColor = lightGrey, checkedThumbColor = white)
            )
        }
    }
}
