/*
 * Lays out an inbox item's detail screen inside a constraint layout scope supplied by the caller.
 * A top column shows the item's image, timestamp and title. A second column is anchored below it
 * and shows the cleaned description, an optional Learn More button and the HTML message. Every
 * section reads inboxState.value during composition, so it follows the current item. Content
 * records the scope's helpers hash code, resets the scope, builds the children, and calls
 * onHelpersChanged only when that hash has changed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // helpersHashCode is @PublishedApi internal
package com.norlelio.thefoodpurveyor.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.constraintlayout.compose.ConstraintLayoutScope
import coil.compose.AsyncImage
import com.norlelio.thefoodpurveyor.manager_srm.Inbox
import com.norlelio.thefoodpurveyor.tools.toString
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.HtmlText
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.h3
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * Content of the inbox details constraint layout.
 */
class InboxDetailsConstraintLayoutContent(
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val inboxState: State<Inbox?>,
    private val viewModel: InboxDetailsViewModel,
    private val processScheme: (String) -> Unit,
    private val isLearnMoreLoadingState: State<Boolean?>,
) {
    @Composable
    fun Content() {
        // Captured before reset so the comparison at the end reflects only the helpers created in
        // this composition pass.
        val helpersHashCode = scope.helpersHashCode
        scope.reset()
        with(scope) {
            // Destructuring yields two fresh references from the scope that was just reset: one
            // for the lower section and one for the top column.
            val (descGuide, content) = createRefs()
            val inboxValue = inboxState.value
            // The check passes when inbox is null, because null != "" is true. The lower section
            // is skipped only when the message is exactly the empty string.
            if (inboxValue?.message != "") {
                // A column, so the message follows the description and its button instead of
                // covering them.
                Column(
                    Modifier.constrainAs(descGuide) {
                        // Linking top to the content's bottom and bottom to the parent's bottom
                        // places this column between them, below the top column rather than over
                        // it.
                        linkTo(start = parent.start, top = content.bottom, end = parent.end, bottom = parent.bottom)
                    }
                ) {
                    val inbox = inboxState.value
                    // As with the outer check, a null inbox gives null != "" and still composes
                    // this block, with an empty description.
                    if (inbox?.getCleanedDescription() != "") {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            val cleanedDescription = inboxState.value?.getCleanedDescription() ?: ""
                            CustomText(
                                cleanedDescription,
                                style = typography.body2,
                                modifier = Modifier.padding(defaultDimensions.medium),
                            )
                            Spacer(modifier = Modifier.height(defaultDimensions.medium))
                            // The button and its surrounding box appear only while the current
                            // inbox returns a non-null deeplink.
                            if (inboxState.value?.getDeeplink() != null) {
                                Box(
                                    modifier = Modifier
                                        .padding(horizontal = defaultDimensions.medium),
                                ) {
                                    // The keys are the State holder, the view model and
                                    // processScheme, not the inbox value. The lambda reads
                                    // inboxState.value at click time, so it uses the latest
                                    // deeplink without being rebuilt. It checks for null again in
                                    // case the deeplink has disappeared since composition.
                                    val learnMoreAction: () -> Unit =
                                        remember(inboxState, viewModel, processScheme) {
                                            {
                                                inboxState.value?.getDeeplink()?.let { deeplink ->
                                                    viewModel.onLearnMoreClicked(deeplink, processScheme)
                                                }
                                            }
                                        }
                                    Button1(
                                        label = "Learn More",
                                        onClick = learnMoreAction,
                                        isLoading = isLearnMoreLoadingState.value == true,
                                    )
                                }
                            }
                            Spacer(modifier = Modifier.height(defaultDimensions.medium))
                        }
                    }
                    val message = inboxState.value?.message
                    // A null or empty message skips the HTML block and both of its spacers.
                    if (message?.isNotEmpty() == true) {
                        Spacer(modifier = Modifier.height(defaultDimensions.medium))
                        // Reads the state again and falls back to an empty string, so HtmlText
                        // always gets a non-null value.
                        val msg = inboxState.value?.message ?: ""
                        HtmlText(
                            text = msg,
                            style = typography.body2,
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally),
                        )
                        Spacer(modifier = Modifier.height(defaultDimensions.medium))
                    }
                }
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .constrainAs(content) {
                        // Linked to all four parent edges, this column is centred in the parent
                        // when it is smaller than the parent.
                        linkTo(start = parent.start, top = parent.top, end = parent.end, bottom = parent.bottom)
                    }
                    .background(white),
            ) {
                // A null or empty image string leaves out the image, and the timestamp becomes the
                // first visible row.
                if (inboxState.value?.image?.isNotEmpty() == true) {
                    AsyncImage(
                        contentDescription = "",
                        model = inboxState.value?.image,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.aspectRatio(1.3333f),
                    )
                }
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.padding(horizontal = defaultDimensions.medium),
                ) {
                    Spacer(modifier = Modifier.height(defaultDimensions.medium))
                    // When the inbox or its timestamp is null, the placeholder "--, ----" is shown
                    // instead of a formatted time.
                    val dateTime = inboxState.value?.getTimestampWithTimeZone()?.toString(
                        format = "hh:mma, d MMM yyyy"
                    ) ?: "--, ----"

                    CustomText(
                        dateTime,
                        style = typography.subText,
                        color = darkGrey,
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.small))
                    // A null inbox or title falls back to "=".
                    val title = inboxState.value?.title ?: "="
                    CustomText(
                        title,
                        style = typography.h3,
                        color = plum,
                    )
                }
            }
        }
        // Compares against the value captured before reset, so the callback runs only when this
        // pass produced different helpers.
        if (scope.helpersHashCode != helpersHashCode) {
            onHelpersChanged()
        }
    }
}
