/*
 * Shows a full-screen list of system codes that fades in and out with the visible flag. A
 * SystemCodeViewModel is built from the arguments and asked once to load codes for
 * arguments.filter. Its systemCodes LiveData is rendered as tappable rows. A tap hands that code
 * to onClickItem, while both the bar's back control and the system back gesture go to onClickBack.
 */
package com.norlelio.thefoodpurveyor.general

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.manager_srm.SystemCode
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.Divider
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions

/**
 * SystemCodeDialog
 */

@Composable
fun SystemCodeDialog(
    arguments: SystemCodeArgs,
    title: String = "System Code",
    onClickBack: () -> Unit,
    onClickItem: (SystemCode) -> Unit,
    visible: Boolean = false,
) {
    // Passes the name of the method enclosing this anonymous object, found by reflection, or null
    // if there is none.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // View Model +++

    val viewModel: SystemCodeViewModel = viewModel(factory = SystemCodeFactory(arguments))

    // Keyed on Unit, so the load runs once when the dialog enters composition and is not repeated
    // if arguments.filter later changes; it sits outside AnimatedVisibility, so it runs even while
    // hidden.
    LaunchedEffect(Unit) {
        viewModel.getSystemCodes(arguments.filter)
    }

    // Stays null until the LiveData first emits, and while null the list below renders no rows.
    val systemCodes by viewModel.systemCodes.observeAsState()

    // View Model ---

    // Layout +++

    val scrollState = rememberScrollState()

    // Both fades last 300 ms, and the content leaves composition only after the exit fade ends.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(300))
    ) {
        Scaffold(topBar = {
            NavigationBar(
                title,
                onClickBack
            )
        }) {
            Column(modifier = Modifier.verticalScroll(scrollState)) {
                systemCodes?.forEach {
                    // Keyed on the handler and the item, so the same lambda is reused across
                    // recompositions until either changes.
                    val callback = remember(onClickItem, it) {
                        {
                            onClickItem.invoke(it)
                        }
                    }

                    // fillMaxWidth makes the whole row width tappable, not just the text.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = callback),
                    ) {
                        Column(
                            modifier = Modifier.padding(horizontal = defaultDimensions.medium)
                        ) {
                            CustomText(
                                text = it.name,
                                modifier = Modifier.padding(vertical = 15.dp)
                            )
                            Divider()
                        }
                    }
                }
            }
        }
    }

    // Layout ---

    val onBack = remember(onClickBack) { { onClickBack() } }
    // Enabled only while visible, so a hidden dialog does not intercept the system back press.
    BackHandler(enabled = visible, onBack)
}
