/*
 * Shows a full-screen overlay that lists every ContactUsSubject as a tappable row and fades in and
 * out as visible changes. Tapping a row hands that subject to onClickItem. The navigation bar and
 * the system back button both call onClickBack. The caller owns the visibility state, because
 * nothing here hides the overlay, so the callbacks must set visible to false themselves.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.manager_srm.ContactUsSubject
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.Divider
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar

@Composable
fun SubjectOptionsScreen(
    visible: Boolean = false,
    onClickBack: () -> Unit,
    title: String = "Subject",
    onClickItem: (ContactUsSubject) -> Unit
) {
    // The anonymous object's enclosing method is this function, so the tracked name follows the
    // function's own name; it may be null. Logged each time the overlay is shown, not while hidden.
    if (visible) trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // Rows follow the enum's declaration order.
    val subjects = ContactUsSubject.values()
    // Both fades last 300 ms, so showing and hiding take the same time.
    val enterTransition = fadeIn(animationSpec = tween(300))
    val exitTransition = fadeOut(animationSpec = tween(300))

    AnimatedVisibility(visible = visible, enter = enterTransition, exit = exitTransition) {
        Scaffold(
            topBar = {
                NavigationBar(title, onClickBack)
            }
        ) {
            Column {
                // Each subject gets one row, and an enum with no entries leaves only the
                // navigation bar.
                subjects.forEach { subject ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onClickItem(subject) }
                    ) {
                        // The padding sits inside the clickable Box, so taps on the inset margin
                        // still select the subject.
                        Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                            CustomText(
                                text = subject.value,
                                modifier = Modifier.padding(vertical = 15.dp)
                            )
                            // Every row, including the last one, draws a divider under its text.
                            Divider()
                        }
                    }
                }
            }
        }
    }

    // Back is intercepted only while the overlay is visible, so when it is hidden, back presses
    // pass to other handlers.
    BackHandler(visible) { onClickBack() }
}
