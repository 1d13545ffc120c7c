/*
 * Draws the event details body into a ConstraintLayout scope, as an object that can be invoked as
 * a composable function. Each call resets the scope's helpers and creates two references. It then
 * places a header column and, constrained below it, a text block with an optional subscribe
 * banner. Event, channel, subscription and loading values are read from State objects, so changes
 * to them cause recomposition, and a subscribe tap goes to the view model. Finally it compares the
 * scope's helper hash from before and after the layout and calls the supplied callback when the
 * two differ.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // helpersHashCode is @PublishedApi internal
package com.norlelio.thefoodpurveyor.event

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.bumptech.glide.request.RequestOptions
import com.norlelio.thefoodpurveyor.manager_cms.Event
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.HtmlText
import com.norlelio.thefoodpurveyor.ui.components.ToggleField
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.h3
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.plumLight
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white
import com.skydoves.landscapist.glide.GlideImage
import com.norlelio.thefoodpurveyor.ui.components.GlideImage

/**
 * The scope must be the ConstraintLayoutScope this content is rendered in, because invoke resets
 * it and reads its helper hash.
 */
internal class EventDetailsScreenConstraintContent(
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val eventState: State<Event?>,
    private val isAllChannelsOffState: State<Boolean?>,
    private val isSubscribedState: State<Boolean?>,
    private val viewModel: EventDetailsViewModel,
    private val isSubscribeLoadingState: State<Boolean?>
): @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Captured before reset so that the end of invoke can compare it with the hash left by
        // this pass.
        val helpersHashCode = scope.helpersHashCode
        // Reset runs before createRefs, so the references below start over on each pass instead of
        // adding to those from earlier passes.
        scope.reset()
        // constraintsRef places the lower text and banner block, and contentRef places the header
        // column.
        val (constraintsRef, contentRef) = scope.createRefs()

        // A null event also passes this check, because null differs from "". The block is hidden
        // only when the event's text is exactly empty.
        if (eventState.value?.text != "") {
            Box(
                modifier = with(scope) {
                    // Only the top edge is linked, under the header. The width is taken from the
                    // constraints.
                    Modifier.constrainAs(constraintsRef) {
                        // Keeps this block directly below the content column.
                        top.linkTo(contentRef.bottom)
                        width = Dimension.fillToConstraints
                    }
                },
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    if (eventState.value?.text != "") {
                        // When the event is null, the text falls back to "---".
                        HtmlText(
                            eventState.value?.text ?: "---",
                        )
                    }

                    // Shown only when channels-off is true and subscribed is not true. A null
                    // subscribed value counts as not subscribed, while a null channels-off value
                    // hides the banner.
                    if (isAllChannelsOffState.value == true && isSubscribedState.value != true) {
                        Box(modifier = Modifier.fillMaxWidth()
                            .padding(horizontal = defaultDimensions.medium, vertical = defaultDimensions.medium)
                            .clip(shapes.medium)
                            .background(plumLight)
                            .padding(
                                horizontal = defaultDimensions.medium,
                                vertical = defaultDimensions.small
                            ),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The toggle is always drawn unchecked. It shows loading only while
                            // the loading state is true, and each tap calls subscribeToChannel.
                            ToggleField(
                                title = "You're missing out on special offers! - Subscribe for Update now!",
                                isChecked = false,
                                isLoading = isSubscribeLoadingState.value == true,
                                maxLines = Int.MAX_VALUE,
                                onClick = {
                                    viewModel.subscribeToChannel()
                                }
                            )
                        }

                    }
                }
            }
        }
        // This column is declared after the lower block, but its position comes from its
        // constraints, not from the order of declaration.
        Column(
            modifier = with(scope) {
                Modifier
                    .constrainAs(contentRef) {
                        centerHorizontallyTo(parent)
                        // The column is centred at 98% of the parent width, and its height follows
                        // its children.
                        width = Dimension.percent(0.98f)
                        height = Dimension.wrapContent
                    }
                    .background(white)
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // An aspect ratio of 1.7777 gives roughly a 16:9 frame, and Crop fills it. When the
            // event is missing, a null URL is passed as the image model.
            GlideImage(
                imageModel = eventState.value?.imageURL,
                modifier = Modifier
                    .aspectRatio(1.7777f),
                requestOptions = { RequestOptions() },
                contentScale = ContentScale.Crop,
                contentDescription = ""
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // When the event is null, the title shows "-".
            CustomText(
                text = eventState.value?.title ?: "-",
                style = typography.h3,
                color = plum,
                modifier = Modifier.padding(horizontal = defaultDimensions.medium)
            )

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            Divider(
                modifier = Modifier.padding(horizontal = defaultDimensions.medium),
                color = lightGrey,
                thickness = 1.dp
            )
        }

        // Helpers created during this composition differ from the previous ones
        if (scope.helpersHashCode != helpersHashCode) {
            // The callback runs only when the helper hash changed during this pass, so a pass that
            // leaves the helpers unchanged does not trigger it.
            onHelpersChanged()
        }
    }
}
