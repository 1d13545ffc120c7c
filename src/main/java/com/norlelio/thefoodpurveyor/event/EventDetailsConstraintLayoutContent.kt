/*
 * Renders an event's detail body inside a ConstraintLayoutScope supplied by the caller, reading
 * the current Event from eventState on each composition. invoke records the scope's helper hash,
 * resets the scope and creates two references. It pins a header column to the parent's top and
 * places an optional HTML body below it. It then calls onHelpersChanged if the hash moved, so the
 * owner can measure again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // helpersHashCode is @PublishedApi internal
package com.norlelio.thefoodpurveyor.event

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.bumptech.glide.request.RequestOptions
import com.norlelio.thefoodpurveyor.manager_cms.Event
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.HtmlText
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.h3
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white
import com.skydoves.landscapist.glide.GlideImage
import com.norlelio.thefoodpurveyor.ui.components.GlideImage

class EventDetailsConstraintLayoutContent(
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val eventState: State<Event?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Captured before reset so it reflects this pass's starting state for the comparison at
        // the end.
        val helpersHashCode = scope.helpersHashCode

        // Clears the references and helpers left from the previous composition, so createRefs
        // starts fresh on each pass.
        scope.reset()

        val (containerRef, contentRef) = with(scope) { createRefs() }

        // A null event also passes this check, because null is not equal to "", so the box shows
        // "---" until an event arrives; only an empty text hides it.
        if (eventState.value?.text != "") {
            // The box is emitted before the column, but its constraint to contentRef's bottom
            // still places it beneath the header.
            Box(modifier = with(scope) {  Modifier.constrainAs(containerRef) { top.linkTo(contentRef.bottom) } },
                contentAlignment = Alignment.TopStart) {
                if (eventState.value?.text != "") {
                    HtmlText(text = eventState.value?.text ?: "---")
                }
            }
        }

        Column(
            modifier = with(scope) { Modifier.constrainAs(
                contentRef
            ) { top.linkTo(parent.top) } }.background(white),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            GlideImage(
                imageModel = eventState.value?.imageURL,
                modifier = Modifier.aspectRatio(1.7777f),
                requestOptions = { RequestOptions() },
                contentScale = ContentScale.Crop,
                contentDescription = ""
            )
            Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
            CustomText(
                text = eventState.value?.title ?: "-",
                style = typography.h3,
                color = plum,
                modifier = Modifier.padding(horizontal = defaultDimensions.medium)
            )
            Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
            Divider(modifier = Modifier.padding(horizontal = defaultDimensions.medium), thickness = 1.dp, color = lightGrey)
        }
        // Helpers added or removed during this pass require a new measure
        if (scope.helpersHashCode != helpersHashCode) {
            onHelpersChanged()
        }
    }
}
