/*
 * Renders event catalogues as Compose UI: for each content type, the events tagged with it appear
 * under a header with a "See All" link, followed by a horizontally scrolling row of cards.
 * EventCatalogues does the grouping and hands each event to EventCard, which sizes itself from the
 * screen width and loads the event image through Glide. Neither composable keeps state; clicks go
 * back up through the callbacks as a content type id or an event id.
 */
package com.norlelio.thefoodpurveyor.event

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norlelio.thefoodpurveyor.manager_cms.Event
import com.norlelio.thefoodpurveyor.manager_cms.EventContentType
import com.norlelio.thefoodpurveyor.tools.drawColoredShadow
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.Divider
import com.norlelio.thefoodpurveyor.ui.theme.body1Bold
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.plumLight
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.skydoves.landscapist.glide.GlideImage
import com.norlelio.thefoodpurveyor.ui.components.GlideImage

/**
 * Sections follow the order of eventContentTypes. An event whose contentTypeId list matches two
 * types is shown in both sections.
 */
@Composable
fun EventCatalogues(
    eventContentTypes: List<EventContentType>,
    events: List<Event>,
    onClickEventSeeAll: (contentTypeId: String) -> Unit,
    onClickEvent: (eventId: String) -> Unit
) {
    for (contentType in eventContentTypes) {
        val filteredEvents = events.filter { event ->
            event.contentTypeId?.any { it.id == contentType.id } ?: false
        }
        // A content type with no matching events is skipped entirely, header included.
        if (filteredEvents.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .padding(vertical = defaultDimensions.medium),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // A missing title falls back to "-" so the header row still lays out next to
                    // "See All".
                    CustomText(text = contentType.title ?: "-", style = typography.body1Bold)
                    CustomText(
                        text = "See All",
                        modifier = Modifier.clickable {
                            onClickEventSeeAll(contentType.id)
                        },
                        style = typography.body2Bold,
                        color = plum
                    )
                }
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small)
                ) {
                    // The extra spacers before the first card and after the last give a medium
                    // inset at both ends while the cards still scroll edge to edge. With a single
                    // event, index 0 is also size - 1, so that one item gets both spacers.
                    itemsIndexed(filteredEvents) { index, event ->
                        if (index == 0) { Spacer(modifier = Modifier.width(defaultDimensions.medium)) }
                        EventCard(
                            event = event,
                            onClickEvent = { eventId -> onClickEvent(eventId) }
                        )
                        if (index == filteredEvents.size - 1) { Spacer(modifier = Modifier.width(defaultDimensions.medium)) }
                    }
                }
            }
        }
    }
}

@Composable
fun EventCard(
    event: Event,
    onClickEvent: (eventId: String) -> Unit
) {
    // Card width is about 35.7% of the screen width. On a 360dp screen that is 360 × 0.3573 ≈
    // 128.6dp, so fewer than three cards fit across.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val horizontalScrollMaxWidth = (screenWidthDp * 0.3573).toFloat()
    Column(
        modifier = Modifier
            .width(horizontalScrollMaxWidth.dp)
            .drawColoredShadow()
            .clickable {
                onClickEvent(event.id)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An aspect ratio of 1.7777 is close to 16:9, so a 128.6dp-wide card gets an image about
        // 72.3dp high. Glide decodes at 400×225, also 16:9, and center-crops.
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
        GlideImage(
            imageModel = event.imageURL,
            modifier = Modifier
                .width(horizontalScrollMaxWidth.dp)
                .aspectRatio(1.7777f),
            contentScale = ContentScale.Crop,
            contentDescription = "",
            requestOptions = {
                RequestOptions()
                    .override(400, 225)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
            }
        )
        Divider(
            modifier = Modifier.height(1.dp),
            color = lightGrey
        )
        // The text panel height is 21% of the screen width, 75.6dp on a 360dp screen. This keeps
        // every card the same height whatever the title length, and maxLines = 3 cuts off longer
        // titles.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(plumLight)
                .height((screenWidthDp * 0.21).dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .padding(defaultDimensions.small)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                CustomText(
                    text = event.title,
                    style = typography.body2,
                    maxLines = 3
                )
            }
        }
    }
}
