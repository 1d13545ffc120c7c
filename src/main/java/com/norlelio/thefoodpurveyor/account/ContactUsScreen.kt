/*
 * Renders a contact form that reads its subject and comment from a ContactUsViewModel built from
 * optional prefilled arguments. Input flows one way: text edits and subject picks are written
 * straight into the ViewModel's LiveData. Each edit is followed by checkEnableSubmit, and the
 * screen redraws from the observed values. Submission goes through one helper reached from both
 * the top bar and the bottom button. A success flag from the ViewModel then drives a dialog whose
 * confirmation resets the flag and leaves the screen.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.navigation.account.ContactUsPrefilled
import com.norlelio.thefoodpurveyor.tools.Keyboard
import com.norlelio.thefoodpurveyor.tools.keyboardAsState
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.CustomTextInput
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography

@Composable
fun ContactUsScreen(args: ContactUsPrefilled.ContactUsPrefilledArgs? = null, onClickBack:()->Unit, onClickFAQs:()->Unit) {
    // Java reflection on an anonymous object gives the function that encloses it; enclosingMethod
    // can be null, so only a nullable name reaches the tracker.
    val enclosingMethod = object {}.javaClass.enclosingMethod
    trackScreenView(enclosingMethod?.name)

    // viewModel() returns the instance already held by the current ViewModelStoreOwner when one
    // exists, so the factory and args only take effect on first creation.
    val viewModel = viewModel<ContactUsViewModel>(
        factory = ContactUsFactory(args)
    )

    // observeAsState yields null until the LiveData has a value, which is why the flags below are
    // compared with == true, treating null as false.
    val comment = viewModel.comment.observeAsState()
    val selectedSubject= viewModel.selectedSubject.observeAsState()
    val lockSubject = viewModel.lockSubject.observeAsState()
    val isLoading= viewModel.isLoading.observeAsState()
    val isEnableSubmit= viewModel.isEnableSubmit.observeAsState()
    val isSuccessDialog = viewModel.isSuccessDialog.observeAsState()
    val focusManager = LocalFocusManager.current
    // Local to the composition, not the ViewModel; it only controls whether the subject picker at
    // the end of this function is shown.
    val showSubjects = remember {mutableStateOf(false)}
    val scrollState = rememberScrollState()
    // Used at the bottom of the form to add scroll room while the soft keyboard is up.
    val isKeyboardOpened = keyboardAsState().value == Keyboard.Opened
    // The top bar's Submit mirrors the bottom button, with the same enabled and loading flags and
    // the same onSubmit path.
    Scaffold(
        topBar = { NavigationBar( screenTitle = "Contact Us", onClickBack = onClickBack, onClickRightBar = {
            onSubmit(focusManager, viewModel)},
            isEnabledRightBar = isEnableSubmit.value == true, isLoadingRightBar = isLoading.value == true, rightBarText = "Submit") },
    ) { innerPadding ->
        Column(modifier = Modifier.verticalScroll(state = scrollState), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Box(modifier = Modifier.padding(horizontal = defaultDimensions.medium), contentAlignment = Alignment.TopStart){
                Column(modifier = Modifier.background(lightGrey), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                    CustomText("Please use the form below to contact us. Alternatively, you can also email us at contactus@shop.example", style = typography.subText, modifier = Modifier.padding(horizontal = defaultDimensions.small, vertical = defaultDimensions.small))
                    Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top){
                        CustomText("Need a quicker answer? ", style = typography.subText, modifier = Modifier.padding(start=defaultDimensions.small, bottom=defaultDimensions.small))
                        CustomText("Try checking our FAQs here.", style = typography.subText, color = plum, modifier = Modifier
                            .padding(end = defaultDimensions.small, bottom = defaultDimensions.small)
                            .clickable { onClickFAQs() }
                        )
                    }

                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Column( modifier = Modifier
                .padding(horizontal = defaultDimensions.medium),verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start)
            {
                Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                    CustomText("Subject", modifier = Modifier.fillMaxWidth() , style = typography.body2)
                    Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
                    // A locked subject gets no click handler, so the picker cannot be opened and
                    // the prefilled subject stays fixed.
                    Box(modifier = if(lockSubject.value == true) {
                        Modifier
                            .fillMaxWidth()
                            .border(1.dp, lightGrey, shapes.small)
                    }else{
                        Modifier
                            .fillMaxWidth()
                            .border(1.dp, lightGrey, shapes.small).clickable {
                                // Focus is cleared first so the comment field gives up focus
                                // before the picker opens.
                                focusManager.clearFocus()
                                showSubjects.value = true
                            }
                    } , contentAlignment = Alignment.TopStart) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    horizontal = defaultDimensions.small + defaultDimensions.extraSmall,
                                    vertical = defaultDimensions.small + defaultDimensions.extraSmall / 1.5F
                                )
                            ,horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top){
                            // The outer value unwraps the observed State, the inner one reads the
                            // subject's text; no selection shows an empty string.
                            CustomText(selectedSubject.value?.value ?: "", style = typography.body2)
                            // The notch appears only when the lock is explicitly false; while
                            // lockSubject is still null the box is clickable but shows no notch.
                            if(lockSubject.value == false){
                                Image(painter = painterResource(R.drawable.ic_notch_down), contentDescription = "Notch Down")
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(defaultDimensions.medium ))
                }
                // The ViewModel's comment is set before checkEnableSubmit runs, so the check sees
                // the text just typed; swapping the two would evaluate the previous text.
                CustomTextInput("How can we help you?", "(Please tap in box below and fill in your request details)", comment.value ?: "", onValueChange = {
                    viewModel.comment.value = it
                    viewModel.checkEnableSubmit()
                }, height = 350.dp, singleLine = false, maxLines = Int.MAX_VALUE, imeAction = ImeAction.Default)
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                // The button's primary look follows isEnableSubmit, while its click always routes
                // through onSubmit.
                Button1(onClick = { onSubmit(focusManager, viewModel) }, label = "SUBMIT", isPrimary = isEnableSubmit.value == true, isLoading = isLoading.value == true)
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                CustomText("Operation hours: Our customer service is available from 9am to 6pm, Monday to Friday (excluding public holidays). Thank you.", style = typography.subText)
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                // The 150.dp extra lets the scroll column move the text box and button above an
                // open keyboard.
                if(isKeyboardOpened) Spacer(modifier = Modifier.height(150.dp))
            }
        }
    }

    // onDismiss does nothing here, and the positive action clears isSuccessDialog before
    // navigating back, so this ViewModel will not show the dialog again.
    AlertDialog(isSuccessDialog.value == true, "Submitted successfully", "We have received your message.", positiveText = "OK", onDismiss = {}, onClickPositive = {
        viewModel.isSuccessDialog.value = false
        onClickBack()
    })

    // A picked subject is stored, the picker is hidden, and the submit state is rechecked,
    // mirroring the comment field's update order.
    SubjectOptionsScreen(showSubjects.value, { showSubjects.value = false}, title = "Subject", onClickItem = {
        viewModel.selectedSubject.value = it
        showSubjects.value = false
        viewModel.checkEnableSubmit()
    })

}

/**
 * Both submit entry points share this helper, so focus is always cleared before the ViewModel's
 * onSubmitForm is called.
 */
private fun onSubmit(focusManager: FocusManager, viewModel: ContactUsViewModel) {
    focusManager.clearFocus()
    viewModel.onSubmitForm()
}


@Preview
@Composable
fun PreviewContactUsScreen() {
    // The preview passes prefilled args and no-op callbacks for back and FAQ navigation.
    val args = ContactUsPrefilled.ContactUsPrefilledArgs("")
    ContactUsScreen(args, {}, {})
}
