/*
 * Draws a top bar with a back button on the left, a centered title and an optional right-hand
 * action, all placed in one ConstraintLayout. The right slot comes from one of three sources: the
 * caller's rightBar content when rightBarText is empty, otherwise a spinner while
 * isLoadingRightBar is true, otherwise the text itself. Taps go to onClickBack and onClickRightBar
 * only while isEnabledBack and isEnabledRightBar are true.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.tools.drawBottomBorder
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.white
import com.norlelio.thefoodpurveyor.ui.theme.body1Bold
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.typography

@Composable
fun NavigationBar(
    screenTitle: String? = null,
    onClickBack: () -> Unit,
    onClickRightBar: () -> Unit = {},
    isEnabledRightBar: Boolean = false,
    isEnabledBack: Boolean = true,
    isLoadingRightBar: Boolean = false,
    drawBottomBorder: Boolean = true,
    isHidingBackButton: Boolean = false,
    rightBarText: String = "",
    rightBarTextColor: Color = plum,
    rightBar: @Composable () -> Unit = {}
) {
    // The white background comes before statusBarsPadding, so it also fills the area behind the
    // status bar, while the content starts below it plus a small top gap.
    ConstraintLayout(
        modifier = Modifier.fillMaxWidth()
            .background(white)
            .statusBarsPadding()
            .padding(
                top = defaultDimensions.small
            ).run {
                // run keeps the chain conditional; the explicit receiver makes this call the
                // imported Modifier extension rather than the Boolean parameter of the same name.
                if (drawBottomBorder) {
                    this.drawBottomBorder()
                } else {
                    this
                }
            }
    ) {
        // Each reference constrains one slot; in the text branch the spinner and the text share
        // rightSide because only one of them is composed at a time.
        val (backButton, title, rightSide) = createRefs()

        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.constrainAs(backButton) {
                start.linkTo(parent.start, margin = defaultDimensions.extraSmall)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom, margin = defaultDimensions.extraSmall)
            }
        ) {
            if (!isHidingBackButton) {
                IconButton(
                    icon = R.drawable.ic_chevron_left,
                    clickable = isEnabledBack,
                    onClickIcon = {
                        if (isEnabledBack) {
                            // onClickBack runs only while isEnabledBack is true.
                            onClickBack()
                        }
                    })
            } else {
                Box(modifier = Modifier.height(36.dp))
            }
        }

        CustomText(
            text = screenTitle ?: "",
            style = typography.body1Bold,
            modifier = Modifier.constrainAs(title) {
                // Linking both edges to the parent centers the title across the full bar width,
                // regardless of the back and right slots.
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            }
        )

        // The empty string selects the custom rightBar content, so isLoadingRightBar,
        // isEnabledRightBar and onClickRightBar take effect only when rightBarText is non-empty.
        if (rightBarText == "") {
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.constrainAs(rightSide) {
                    end.linkTo(parent.end, margin = defaultDimensions.small)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom, margin = defaultDimensions.extraSmall)
                }
            ) {
                rightBar()
            }
        } else {
            if (isLoadingRightBar) {
                // For example, rightBarText "Save" with isLoadingRightBar true shows a 20dp plum
                // spinner at the medium end margin in place of the text.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(20.dp)
                        .constrainAs(rightSide) {
                            end.linkTo(parent.end, margin = defaultDimensions.medium)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom, margin = defaultDimensions.extraSmall)
                        },
                    color = plum,
                    strokeWidth = 2.dp
                )
            } else {
                CustomText(
                    text = rightBarText,
                    color = if (isEnabledRightBar) rightBarTextColor else darkGrey,
                    modifier = Modifier
                        .constrainAs(rightSide) {
                            // This uses the medium end margin like the spinner, while the custom
                            // slot above uses small.
                            end.linkTo(parent.end, margin = defaultDimensions.medium)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom, margin = defaultDimensions.extraSmall)
                        }.run {
                            // A disabled right text is drawn in darkGrey and ignores taps.
                            if (isEnabledRightBar) {
                                clickable { onClickRightBar() }
                            } else {
                                this
                            }
                        }
                )
            }
        }
    }
}
