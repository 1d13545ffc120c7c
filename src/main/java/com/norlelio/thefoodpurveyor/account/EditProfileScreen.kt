/*
 * Shows a profile form with gender, state and ethnicity dropdowns whose values live in
 * EditProfileViewModel LiveData and are read here through observeAsState. Tapping a field raises a
 * local flag that opens a SystemCodeDialog, and picking an item writes the item's code and name
 * back into the view model before calling checkEnableSave. The top-bar Save and the Save button
 * both call onEditProfile, and the view model's loading, save-enabled and success flags drive
 * button state and a success alert. Back navigation asks for confirmation through a progress-loss
 * dialog when the view model reports the form as edited.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.general.SystemCodeArgs
import com.norlelio.thefoodpurveyor.general.SystemCodeDialog
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.DropdownField
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions

@Composable
fun EditProfileScreen(
    onClickBack: () -> Unit
) {
    // The anonymous object's enclosing method is this composable function, so its name is the
    // screen name passed on; the safe call passes null if no enclosing method is found.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the form
    // values outlive recomposition.
    val viewModel: EditProfileViewModel = viewModel()

    // ---------- state collection ----------
    val gender by viewModel.gender.observeAsState()
    // observeAsState yields null until a LiveData has a value, which is why the flags below are
    // compared with == true and the text fields fall back to "".
    val state by viewModel.state.observeAsState()
    val race by viewModel.race.observeAsState()
    val isFormEdited by viewModel.isFormEdited.observeAsState()
    val isLoading by viewModel.isLoading.observeAsState()
    val isEnableSave by viewModel.isEnableSave.observeAsState()
    // The success alert's onDismiss does nothing, so only OK closes it; OK clears this flag and
    // then calls onClickBack.
    val isSuccessDialog by viewModel.isSuccessDialog.observeAsState()
    // Set to true by the back arrow when isFormEdited is true; Yes clears it and calls
    // onClickBack, while No or dismissing only clears it.
    val progressLossDialog by viewModel.progressLossDialog.observeAsState()

    // ---------- local dialog flags ----------
    var showGenderDialog by remember { mutableStateOf(false) }
    // These flags are kept with remember rather than in the view model, so an open picker resets
    // to closed when the screen leaves composition.
    var showRaceDialog by remember { mutableStateOf(false) }
    var showStateDialog by remember { mutableStateOf(false) }

    // Only the Scaffold's top inset is applied to the Column below; the bottom inset is not used.
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Edit Profile",
                onClickBack = {
                    if (isFormEdited == true) viewModel.progressLossDialog.value = true
                    else onClickBack()
                },
                onClickRightBar = { viewModel.onEditProfile() },
                isEnabledRightBar = isEnableSave == true,
                isLoadingRightBar = isLoading == true,
                rightBarText = "Save"
            )
        }
    ) { innerPadding ->

        Column(
            modifier = Modifier
                .padding(horizontal = defaultDimensions.medium)
                .padding(top = innerPadding.calculateTopPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Spacer(Modifier.height(defaultDimensions.medium))

            // ---------- Gender DropdownField ----------
            DropdownField(
                label = "Gender",
                value = "${gender ?: ""}",
                onClickDropdown = { showGenderDialog = true }
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            // ---------- State DropdownField ----------
            DropdownField(
                label = "State",
                value = "${state ?: ""}",
                onClickDropdown = { showStateDialog = true }
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            // ---------- Ethnicity (Race) DropdownField ----------
            DropdownField(
                label = "Ethnicity",
                value = "${race ?: ""}",
                onClickDropdown = { showRaceDialog = true }
            )

            Spacer(Modifier.height(defaultDimensions.medium))

            // ---------- Save button ----------
            Button1(
                onClick = { viewModel.onEditProfile() },
                label = "Save",
                isPrimary = isEnableSave == true,
                isLoading = isLoading == true
            )
        }
    }

// ---------- SYSTEM-CODE DIALOGS ----------
    when {
        // when renders only the first true flag in the order race, gender, state, so at most one
        // picker is shown; visible is always true inside its branch.
        showRaceDialog -> SystemCodeDialog(
            arguments = SystemCodeArgs(2),
            title = "Ethnicity",
            visible = showRaceDialog,
            onClickBack = { showRaceDialog = false },
            onClickItem = {
                viewModel.raceCode.value = it.systemCode
                viewModel.race.value = it.name
                showRaceDialog = false
                viewModel.checkEnableSave()
            }
        )

        // As with race, the code and the display name are both written before checkEnableSave
        // runs, so that call sees the new selection.
        showGenderDialog -> SystemCodeDialog(
            arguments = SystemCodeArgs(3),
            title = "Gender",
            visible = showGenderDialog,
            onClickBack = { showGenderDialog = false },
            onClickItem = {
                viewModel.genderCode.value = it.systemCode
                viewModel.gender.value = it.name
                showGenderDialog = false
                viewModel.checkEnableSave()
            }
        )

        // The state picker follows the same pattern: it is given its own SystemCodeArgs value, and
        // a chosen item fills stateCode and state, closes the picker and calls checkEnableSave.
        showStateDialog -> SystemCodeDialog(
            arguments = SystemCodeArgs(4),
            title = "State",
            visible = showStateDialog,
            onClickBack = { showStateDialog = false },
            onClickItem = {
                viewModel.stateCode.value = it.systemCode
                viewModel.state.value = it.name
                showStateDialog = false
                viewModel.checkEnableSave()
            }
        )
    }


    // ---------- Success dialog ----------
    AlertDialog(
        show = isSuccessDialog == true,
        title = "Success",
        message = "Your profile is updated.",
        positiveText = "OK",
        onDismiss = {},
        onClickPositive = {
            viewModel.isSuccessDialog.value = false
            onClickBack()
        }
    )

    // ---------- Progress-loss dialog ----------
    AlertDialog(
        show = progressLossDialog == true,
        title = "Are you sure?",
        message = "Progress will be lost.",
        positiveText = "Yes",
        negativeText = "No",
        onDismiss = {
            viewModel.progressLossDialog.value = false
        },
        onClickPositive = {
            viewModel.progressLossDialog.value = false
            onClickBack()
        },
        onClickNegative = {
            viewModel.progressLossDialog.value = false
        }
    )

}
