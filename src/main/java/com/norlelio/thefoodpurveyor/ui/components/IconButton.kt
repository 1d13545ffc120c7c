/*
 * Draws a 36 dp circular touch target holding a 24 dp icon. The click handler and the caller's
 * tint apply only when clickable is true. Otherwise the box gets no click modifier and the icon is
 * drawn in lightGrey.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.mainBlack

@Composable
fun IconButton(
    @DrawableRes icon: Int,
    tint: Color = mainBlack,
    clickable: Boolean = true,
    onClickIcon: () -> Unit
) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = if (clickable) {
            // Clipping to CircleShape before clickable keeps the press ripple inside the circle.
            Modifier.size(36.dp).clip(CircleShape).clickable { onClickIcon() }
        } else Modifier.size(36.dp).clip(CircleShape)
    ) {
        // Every icon gets the same fixed content description, "Icon".
        Icon(
            painter = painterResource(id = icon),
            contentDescription = "Icon",
            modifier = Modifier.size(24.dp),
            tint = if (clickable) tint else lightGrey
        )
    }
}
