/*
 * Lists the member's inbox messages in a LazyColumn with pull to refresh and opens a message by
 * its id. InboxListViewModel supplies the messages as a keyed map, which the screen turns into a
 * list in map order. It also supplies an isLoading flag, which the screen sets itself before
 * reloading and clears from the getInbox callback. Each row shows a read marker, the timestamp,
 * the title and a two-line preview.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.manager_srm.Inbox
import com.norlelio.thefoodpurveyor.tools.toString
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.Divider
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * The member's in-app messages, newest first as the repository keeps them; an unread one carries a
 * dot. Pulling down reloads the inbox.
 */
@Composable
fun InboxListScreen(onNavigateToBackScreen: () -> Unit, onNavigateToInboxDetails: (inboxId: String) -> Unit) {
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // A default viewModel() call returns the same InboxListViewModel for this owner on every
    // recomposition.
    val model: InboxListViewModel = viewModel()
    // Rows follow the map's iteration order; before the first emission the list is empty.
    val inbox = model.inbox.observeAsState().value?.values?.toList() ?: emptyList()
    val isLoading by model.isLoading.observeAsState()

    // On a pull the screen sets isLoading to true itself, and the indicator clears only when
    // getInbox calls its callback.
    Scaffold(
        topBar = { NavigationBar(screenTitle = "Inbox", onClickBack = onNavigateToBackScreen) },
        containerColor = white
    ) { padding ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isLoading == true),
            onRefresh = {
                model.isLoading.value = true
                model.getInbox { model.isLoading.value = false }
            },
            modifier = Modifier.padding(top = padding.calculateTopPadding())
        ) {
            // fillMaxSize keeps the pullable area at full height even when the list is empty.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The empty-state text is a list item, so the list still takes the pull gesture
                // when there are no messages.
                if (inbox.isEmpty()) {
                    item {
                        CustomText(
                            text = "You have no messages yet.",
                            style = typography.body2,
                            color = darkGrey,
                            modifier = Modifier.padding(defaultDimensions.medium)
                        )
                    }
                }
                // No key is given, so rows are identified by position; the index is unused.
                itemsIndexed(inbox) { _, message ->
                    InboxItem(message = message, onClick = { onNavigateToInboxDetails(message.id) })
                }
            }
        }
    }
}

/**
 * One message row: the whole row, divider included, opens the message when tapped.
 */
@Composable
private fun InboxItem(message: Inbox, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
    ) {
        Row(
            modifier = Modifier.padding(defaultDimensions.medium),
            verticalAlignment = Alignment.Top
        ) {
            // The dot keeps its space when read, so titles stay aligned.
            Box(
                modifier = Modifier
                    .padding(top = defaultDimensions.extraSmall)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(if (message.isRead) white else plum)
            )
            Spacer(modifier = Modifier.width(defaultDimensions.small))
            // weight(1f) gives the text column the width left after the dot and the gap, so long
            // titles wrap instead of overflowing.
            Column(modifier = Modifier.weight(1f)) {
                // The pattern asks for a 12-hour hour, minutes and an AM/PM marker, then the day,
                // the short month name and a four-digit year.
                CustomText(
                    text = message.getTimestampWithTimeZone().toString("hh:mma, d MMM yyyy"),
                    style = typography.subText,
                    color = darkGrey
                )
                // The title and the preview are each cut at two lines to keep rows compact.
                CustomText(text = message.title, style = typography.body2Bold, maxLines = 2)
                Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
                CustomText(text = message.getParsedHtmlText(), style = typography.body2, maxLines = 2)
            }
        }
        // Every row gets a divider below it, the last one included.
        Divider()
    }
}
