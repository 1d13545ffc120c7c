/*
 * Draws a top navigation bar into a ConstraintLayout scope supplied by the caller. The bar has an
 * optional circular back button pinned to the start edge, a bold title centered on the whole bar
 * and an optional right-hand action pinned to the end edge. All state comes in through constructor
 * values, and invoke() reads them to decide which pieces to compose. Because constraints are built
 * with the stored scope, invoke() has to run inside the content of the ConstraintLayout that owns
 * that scope. The right-hand slot shows either a loading spinner or a text button, never both.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.norlelio.thefoodpurveyor.ui.theme.TheFoodPurveyorTheme
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey

/** Content of the top navigation bar, laid out inside a ConstraintLayout scope. */
private class TopNavBarContent(private val layoutScope: ConstraintLayoutScope,
                       private val isBackButton : Boolean,
                       private val onClickBack : () -> Unit,
                       private val screenTitle : String,
                       private val rightText : String,
                       private val isLoadingRightText : Boolean,
                       private val rightTextColor: Color,
                       private val onClickRightText : () -> Unit,
                       private val isEnabledRightText: Boolean,
                       private val loadingIndicatorColor : Color,) {

    @Composable
    operator fun invoke() {
        with(layoutScope) {
            // Three references are created on every call, even when the back button or the right
            // slot is skipped; an unused reference simply has nothing constrained to it.
            val (backButton, title, rightTextRef) = createRefs()
            if (isBackButton){
                val buttonColors = ButtonDefaults
                    .buttonColors(
                        backgroundColor = TheFoodPurveyorTheme.colors.white
                    )
                // Zero elevation at rest and when pressed keeps the button flat against the white
                // bar, so no shadow appears on tap; the right button repeats this setting.
                val buttonElevation = ButtonDefaults
                    .elevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp
                    )
                // A 40dp circular clip with zero content padding keeps the arrow centered in a
                // small circle instead of the Button's default padded rectangle.
                val modifier = Modifier
                    .clip(CircleShape)
                    .size(40.dp)
                Button(
                    onClick = onClickBack,
                    modifier = modifier.constrainAs(backButton) {
                        start.linkTo(parent.start)
                        centerVerticallyTo(parent)
                    },
                    elevation = buttonElevation,
                    colors = buttonColors,
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = null
                    )
                }
            }
            Text(
                text = screenTitle,
                modifier = Modifier.constrainAs(title) {
                    // The title is centered on the whole parent, not between the side items, so
                    // showing or hiding the back button never moves it.
                    centerTo(parent)
                },
                color = darkGrey,
                fontWeight = FontWeight.Bold
            )
            // An empty rightText hides the right slot entirely, and isLoadingRightText and
            // isEnabledRightText are then ignored.
            if (rightText != ""){
                // The spinner and the button both constrain to rightTextRef, so flipping the
                // loading flag swaps one for the other at the same end-aligned spot. For example,
                // rightText "Save" with loading true shows only the spinner, and "Save" is not
                // drawn.
                if (isLoadingRightText){
                    // The 24dp box bounds the spinner, which would otherwise take its default
                    // indicator size.
                    val spinnerModifier = Modifier.size(24.dp)
                    Box(
                        modifier = spinnerModifier
                            .constrainAs(rightTextRef) {
                                end.linkTo(parent.end)
                                centerVerticallyTo(parent)
                            }
                            .padding(end = 0.dp)
                    ) {
                        CircularProgressIndicator(
                            color = loadingIndicatorColor,
                            strokeWidth = 2.dp
                        )
                    }
                } else {
                    // The background stays white whether the button is enabled or not. Setting
                    // isEnabledRightText to false therefore only changes the text from
                    // rightTextColor to darkGrey and stops clicks.
                    val rightButtonColors = ButtonDefaults
                        .buttonColors(
                            backgroundColor = TheFoodPurveyorTheme.colors.white,
                            contentColor = rightTextColor,
                            disabledBackgroundColor = TheFoodPurveyorTheme.colors.white,
                            disabledContentColor = darkGrey
                        )
                    val rightButtonElevation = ButtonDefaults
                        .elevation(
                            defaultElevation = 0.dp,
                            pressedElevation = 0.dp
                        )
                    val rightButtonModifier = Modifier.clipToBounds()
                    Button(
                        onClick = onClickRightText,
                        modifier = rightButtonModifier.constrainAs(rightTextRef) {
                            end.linkTo(parent.end)
                            centerVerticallyTo(parent)
                        },
                        enabled = isEnabledRightText,
                        elevation = rightButtonElevation,
                        colors = rightButtonColors
                    ) {
                        Text(text = rightText)
                    }
                }
            }
        }
    }
}
