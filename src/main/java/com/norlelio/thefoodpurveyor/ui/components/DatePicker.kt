/*
 * A Compose form field that shows a label above a bordered box holding a formatted date and a
 * cancel icon. Tapping the box, when it is enabled, opens a Material3 date picker dialog. The
 * picker works in UTC midnight millis, so the initial date is shifted by the local zone offset
 * before it goes in, and each candidate day and the confirmed day are shifted back before use. The
 * shown text follows only `initialDate`: confirming calls `onDateSelected` but never updates the
 * text, so the caller must pass the new date back in. `showDialog` is the only state shared
 * between the field and the dialog.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.tools.toString
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.body2

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomDatePickerField(
    label: String = "Birthday",
    initialDate: Date,
    onDateSelected: (Date) -> Unit = {},
    onCancel: () -> Unit = {},
    minDate: Date? = null,
    maxDate: Date? = null,
    enabled: Boolean = true,
    hasValue: Boolean = false,
    isError: Boolean = false,
) {

    val interactionSource = remember { MutableInteractionSource() }
    val focusManager = LocalFocusManager.current
    // Hides the date text and cancel icon when there is no value, while they still take layout
    // space so the box keeps its height.
    val alpha = if (hasValue) 1f else 0f

    // Each Calendar starts at the current moment, and the min and max ones are only read when
    // their bound is non-null.
    val initialDateCalendar = Calendar.getInstance()
    initialDateCalendar.time = initialDate
    val maxDateCalendar = Calendar.getInstance()
    if (maxDate != null) maxDateCalendar.time = maxDate
    val minDateCalendar = Calendar.getInstance()
    if (minDate != null) minDateCalendar.time = minDate
    // Uses the year of `minDate` only when `initialDate` lies after it, otherwise the picker's
    // default first year; for example, with a minDate in 2000 and an initialDate in 2010, the
    // range starts at 2000.
    val startYear =
        if (minDate != null && initialDate > minDate) minDateCalendar.get(Calendar.YEAR) else DatePickerDefaults.YearRange.first
    // Mirrors `startYear`: uses the year of `maxDate` only when `initialDate` is before it,
    // otherwise the default last year.
    val endYear =
        if (maxDate != null && initialDate < maxDate) maxDateCalendar.get(Calendar.YEAR) else DatePickerDefaults.YearRange.last

    // Checks local epoch millis against both bounds inclusively, and a null bound leaves that side
    // open.
    val dateValidator: (Long) -> Boolean = { date ->
        when {
            maxDate != null && minDate != null -> date <= maxDate.time && date >= minDate.time
            maxDate != null -> date <= maxDate.time
            minDate != null -> date >= minDate.time
            else -> true

        }
    }
    // Adds the zone offset at that instant so the picker highlights the same calendar day; in
    // UTC+2, local midnight on 1 Jan is 31 Dec 22:00 UTC, and adding 2h gives 1 Jan 00:00 UTC.
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = initialDateCalendar.timeInMillis + initialDateCalendar.timeZone.getOffset(initialDateCalendar.timeInMillis),
        yearRange = IntRange(start = startYear, endYear),
        selectableDates = object : SelectableDates {
            // The picker passes UTC midnight of each day, so subtracting the default zone offset
            // turns it back into the local instant before comparing it with the bounds.
            override fun isSelectableDate(utcTimeMillis: Long) = dateValidator(utcTimeMillis - TimeZone.getDefault().getOffset(utcTimeMillis))
        }
    )

    // Set true only by a click on the enabled box, and set false by OK or Cancel.
    var showDialog by remember {
        mutableStateOf(false)
    }

    // `remember` keeps only the first formatted value, so the LaunchedEffect below reformats it
    // whenever `initialDate` changes.
    var dateText by remember {
        mutableStateOf(
            initialDate.toString("d MMM yyyy")
        )
    }

    LaunchedEffect(key1 = initialDate) {
        dateText = initialDate.toString("d MMM yyyy")
    }



    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            CustomText(label, style = typography.body2)
        }
        Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
        // When disabled, the box gets a grey fill and no click handler; in both states the border
        // turns red when `isError` is set.
        Box(
            modifier = if (!enabled) Modifier
                .fillMaxWidth()
                .border(width = 1.dp, color = if (isError.not()) lightGrey else Color.Red, shapes.small)
                .background(lightGrey)
            else Modifier
                .fillMaxWidth()
                .border(width = 1.dp, color = if (isError.not()) lightGrey else Color.Red, shapes.small)
                .clickable {
                    // Drops any current focus before the dialog opens.
                    focusManager.clearFocus()
                    showDialog = true
                },
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = defaultDimensions.small + defaultDimensions.extraSmall,
                        vertical = defaultDimensions.small + defaultDimensions.extraSmall / 1.5f
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                CustomText(
                    text = dateText,
                    style = typography.body2,
                    color = if (!enabled) darkGrey else Color.Black,
                    modifier = Modifier.alpha(alpha)
                )
                // The cancel icon has no ripple and only reports `onCancel`; clearing the value is
                // left to the caller.
                Icon(
                    painter = painterResource(id = R.drawable.ic_cancel),
                    contentDescription = "Cancel icon",
                    modifier = Modifier
                        .clickable(indication = null, interactionSource = interactionSource) {
                            onCancel()

                        }
                        .alpha(alpha)
                        .size(20.dp),
                    tint = darkGrey
                )
            }
        }
    }

    if (showDialog) {
        // An empty `onDismissRequest` means back presses and outside taps do not close the dialog;
        // only OK or Cancel reset `showDialog`.
        DatePickerDialog(
            onDismissRequest = {},
            confirmButton = {
                Box(
                    modifier = Modifier.padding(
                        top = defaultDimensions.small,
                        end = defaultDimensions.medium,
                        bottom = defaultDimensions.medium
                    ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // OK is shown grey and has no click handler while no day is selected, which
                    // makes the `!!` below reachable only with a selection.
                    CustomText(
                        text = "OK",
                        color = if (datePickerState.selectedDateMillis != null) plum else darkGrey,
                        modifier = Modifier.then(
                            if (datePickerState.selectedDateMillis != null)
                                Modifier
                                    .clickable {
                                        // Reverses the shift from state creation; in UTC+2, 1 Jan
                                        // 00:00 UTC minus 2h gives 31 Dec 22:00 UTC, which is
                                        // local midnight on 1 Jan.
                                        onDateSelected(Date(datePickerState.selectedDateMillis!!.let { it - TimeZone.getDefault().getOffset(it) }))
                                        showDialog = false
                                    }
                            else Modifier
                        )
                    )
                }

            },
            dismissButton = {
                Box(
                    modifier = Modifier.padding(
                        top = defaultDimensions.small,
                        end = defaultDimensions.medium,
                        bottom = defaultDimensions.medium
                    ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Only closes the dialog, leaving the selection unreported and not calling
                    // `onCancel`.
                    CustomText(text = "Cancel", modifier = Modifier
                        .clickable { showDialog = false })
                }
            },
            properties = DialogProperties(usePlatformDefaultWidth = false),

            ) {
            // Hiding the mode toggle keeps the picker in calendar mode, and days rejected by
            // `isSelectableDate` are drawn in dark grey.
            DatePicker(
                state = datePickerState,
                modifier = Modifier.padding(horizontal = defaultDimensions.extraSmall / 2),
                showModeToggle = false,
                colors = DatePickerDefaults.colors(
                    disabledDayContentColor = darkGrey,
                )
            )


        }
    }
}
