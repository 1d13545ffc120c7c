/*
 * Shows the signed-in member's profile as read-only rows inside a pull-to-refresh, scrollable
 * column, with actions to edit, reset the password, sign out and delete the account. The screen
 * takes a view model, observes its member and isRefreshing LiveData as Compose state, and asks it
 * to load the profile once on entering composition and again on each swipe. Sign out goes through
 * a confirmation dialog whose visibility is local state, and confirming it calls the view model's
 * logout before the back callback. A helper composable builds a partly coloured sentence and fires
 * its callback only when the tapped character offset falls inside an annotated range.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Fields
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography

@Composable
fun MyProfileScreen(
    onClickBack: () -> Unit,
    onClickTapHere: () -> Unit,
    onClickEdit: () -> Unit,
    onClickResetPassword: () -> Unit,
    onClickDeleteAccount: () -> Unit,
) {
    // The anonymous object's class reports the JVM method it was declared in, so the tracked name
    // is the enclosing function's name, or null if none is reported; this runs on every
    // recomposition, not only the first.
    val screenClass = object {}
    trackScreenView(screenClass.javaClass.enclosingMethod?.name)

    val viewModel: MyProfileViewModel = viewModel()
    // observeAsState with no initial value yields null until the LiveData emits, which is why
    // every row below falls back to "-".
    val member by viewModel.member.observeAsState()
    // Nullable as well; it is later compared with == true, so null counts as not refreshing.
    val isLoading by viewModel.isRefreshing.observeAsState()

    // Held with remember, so it survives recomposition but not a configuration change that
    // recreates the composition.
    val showDialog = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()

    // The Unit key never changes, so the fetch runs once when the screen enters composition, not
    // on each recomposition; leaving and returning fetches again.
    LaunchedEffect(Unit) {
        viewModel.getMemberProfile()
    }

    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "My Profile",
                onClickBack = onClickBack,
                onClickRightBar = onClickEdit,
                isEnabledRightBar = true,
                rightBarText = "Edit",
            )
        },
        content = {
            val state = rememberSwipeRefreshState(isLoading == true)
            SwipeRefresh(
                state = state,
                onRefresh = { viewModel.getMemberProfile() },
                modifier = Modifier.padding(top = it.calculateTopPadding()),
            ) {
                // The enclosing SwipeRefresh shows its spinner from isLoading and calls
                // getMemberProfile on a pull, so the spinner only clears once the view model sets
                // isRefreshing back to false. It is padded by the Scaffold's top inset so content
                // starts below the navigation bar.
                Column(
                    modifier = Modifier.verticalScroll(scrollState),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(modifier = Modifier.height(defaultDimensions.medium))

                    Box(
                        modifier = Modifier.padding(horizontal = defaultDimensions.medium),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // A light grey, full-width banner, inset horizontally by the outer Box,
                        // holds the help sentence with its tappable link.
                        Row(
                            modifier = Modifier
                                .background(lightGrey)
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            Box(
                                modifier = Modifier.padding(defaultDimensions.small),
                                contentAlignment = Alignment.TopStart
                            ) {
                                AnnotatedClickableText(
                                    onClick = onClickTapHere
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(defaultDimensions.medium))

                    // Each row shows "-" both when the member has not loaded yet and when that one
                    // property is null.
                    Fields(
                        title = "First Name",
                        subtitle = member?.firstName ?: "-",
                        hideChevron = true,
                        subtitleStyle = typography.subText,
                    )
                    Fields(
                        title = "Last Name",
                        subtitle = member?.lastName ?: "-",
                        hideChevron = true,
                        subtitleStyle = typography.subText,
                    )
                    Fields(
                        title = "NRIC / Passport",
                        subtitle = member?.nric ?: "-",
                        hideChevron = true,
                        subtitleStyle = typography.subText,
                    )
                    Fields(
                        title = "Email",
                        subtitle = member?.email ?: "-",
                        hideChevron = true,
                        subtitleStyle = typography.subText,
                    )
                    Fields(
                        title = "Mobile Number",
                        subtitle = member?.formattedMobileNo ?: "-",
                        hideChevron = true,
                        subtitleStyle = typography.subText,
                    )
                    Fields(
                        title = "Date Of Birth",
                        subtitle = member?.dobText ?: "-",
                        hideChevron = true,
                        subtitleStyle = typography.subText,
                    )
                    Fields(
                        title = "Gender",
                        subtitle = member?.gender ?: "-",
                        hideChevron = true,
                        subtitleStyle = typography.subText,
                    )
                    Fields(
                        title = "State",
                        subtitle = member?.state ?: "-",
                        hideChevron = true,
                        subtitleStyle = typography.subText,
                    )
                    // The "Ethnicity" row shows the member's race property.
                    Fields(
                        title = "Ethnicity",
                        subtitle = member?.race ?: "-",
                        hideChevron = true,
                        subtitleStyle = typography.subText,
                    )

                    // No subtitle is passed here, unlike the two action rows below, which pass an
                    // empty string.
                    Fields(
                        title = "Reset Password",
                        clickable = true,
                        hideChevron = true,
                        subtitleStyle = typography.body2,
                        onClick = onClickResetPassword,
                    )

                    // Tapping only raises the dialog flag; logout happens in the dialog's positive
                    // handler, which hides the dialog, calls viewModel.logout() and then
                    // onClickBack, in that order.
                    Fields(
                        title = "Sign out",
                        subtitle = "",
                        clickable = true,
                        hideChevron = true,
                        subtitleStyle = typography.body2,
                        onClick = { showDialog.value = true },
                    )

                    Fields(
                        title = "Delete Account",
                        subtitle = "",
                        clickable = true,
                        hideChevron = true,
                        subtitleStyle = typography.body2,
                        color = darkGrey,
                        onClick = onClickDeleteAccount,
                    )
                    // The sign-out dialog follows this column inside the same content slot; its
                    // onDismiss does nothing, so only its two buttons change showDialog.
                    Spacer(modifier = Modifier.height(defaultDimensions.large))
                }
            }

            AlertDialog(
                show = showDialog.value,
                title = "Sign out",
                message = "Are you sure want to sign out?",
                positiveText = "Yes",
                negativeText = "Cancel",
                onClickPositive = {
                    showDialog.value = false
                    viewModel.logout()
                    onClickBack()
                },
                onClickNegative = { showDialog.value = false },
                onDismiss = {},
            )
        },
    )
}

/**
 * Renders one sentence whose middle part is coloured plum and calls onClick only for taps inside
 * the annotated range.
 */
@Composable
fun AnnotatedClickableText(
    onClick: () -> Unit = {},
) {
    val annotatedText = buildAnnotatedString {
        // below code helps to set diff style, diff color on diff words
        withStyle(style = SpanStyle(Color.Black)) {
            append("You may edit your details here. For name, NRIC, email and D.O.B, ")
        }
        // The annotation opened here stays open until pop(), so its range covers "tap here" and
        // the trailing sentence, and taps on either fire the callback. The first sentence is 65
        // characters long, so the range starts at offset 65.
        pushStringAnnotation(
            tag = "TapHere",
            annotation = "TapHere"
        )
        withStyle(style = SpanStyle(plum)) {
            append("tap here")
        }
        withStyle(style = SpanStyle(Color.Black)) {
            append(" to reach out to our customer service.")
        }
        pop()
    }

    // This local shadows the parameter; inside remember the name still refers to the parameter,
    // because the local is not yet declared there. The key compares the rebuilt annotated text by
    // content, so the lambda is only recreated when the text or the callback changes. A tap at
    // offset 64 (the space before "tap") finds no annotation and does nothing, while offset 65
    // finds "TapHere" and calls the callback.
    val onClick: (Int) -> Unit = remember(annotatedText, onClick) {
        { offset ->
            annotatedText
                .getStringAnnotations(
                    tag = "TapHere",
                    start = offset,
                    end = offset
                )
                .isNotEmpty().let { if (it) onClick() }
        }
    }
    // ClickableText passes the character offset under the tap to the lambda above.
    ClickableText(
        text = annotatedText,
        style = typography.subText,
        onClick = onClick,
    )
}
