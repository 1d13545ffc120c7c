/*
 * Shows a redeemed voucher's code as a barcode or QR image with warning text, and lets the user
 * leave only through its dialogs, since back navigation is swallowed. VoucherSuccessViewModel
 * supplies the voucher and a countdown flag through LiveData. A five-second countdown switches the
 * DONE button to its primary style. DONE opens a save prompt: "No" calls onClickBack, while "Yes"
 * goes through a permission request. If access is granted, the hosting view is captured, saved to
 * the gallery, and a confirmation appears whose OK calls onClickBack. If it is refused, a dialog
 * offers to open the app's system settings.
 */
package com.norlelio.thefoodpurveyor.reward

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.navigation.reward.VoucherSuccess
import com.norlelio.thefoodpurveyor.tools.captureComposable
import com.norlelio.thefoodpurveyor.tools.saveScreenshotToGallery
import com.norlelio.thefoodpurveyor.tools.toBarcode
import com.norlelio.thefoodpurveyor.tools.toQRCode
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.theme.body1Bold
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.typography
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun VoucherSuccessScreen(args: VoucherSuccess.VoucherSuccessArgs?, onClickBack: () -> Unit) {
    // The function name comes from the enclosing method of an anonymous object's class, so the
    // tracked name follows the name of this function.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // viewModel() returns the existing instance for the current ViewModelStoreOwner when there is
    // one, so args reach the factory only when the view model is first created.
    val vm: VoucherSuccessViewModel = viewModel(factory = VoucherSuccessFactory(args))
    val voucher by vm.voucher.observeAsState()

    // The flag lives in the view model rather than in remember, so it outlasts this composable's
    // remembered state; the countdown effect reads it to avoid running the countdown twice.
    val isCountDownStarted by vm.isCountdownStarted.observeAsState()
    // true shows the one-dimensional barcode; tapping either image flips it to show the other
    // format.
    val showBarcode = remember { mutableStateOf(true) }
    val buttonEnabled = remember { mutableStateOf(false) }
    val timerValue = remember { mutableStateOf(5) }

    val showSaveDialog = remember { mutableStateOf(false) }
    val showPermissionDialog = remember { mutableStateOf(false) }
    val showScreenshotSaved = remember { mutableStateOf(false) }

    val widthDp = LocalConfiguration.current.screenWidthDp
    val context = LocalContext.current
    val view = LocalView.current
    val coroutineScope = rememberCoroutineScope()

    // The capture covers the whole hosting view from LocalView, not just the voucher column. The
    // confirmation dialog opens only after saveScreenshotToGallery returns inside the coroutine.
    val captureScreenshotAndSave = {
        coroutineScope.launch {
            val bitmap = captureComposable(view)
            saveScreenshotToGallery(context, bitmap)
            showScreenshotSaved.value = true
        }
    }

    // The callback ignores the results map and re-checks the permissions with checkSelfPermission,
    // so access counts as granted if any branch matches. For example, on API 34 a user who allows
    // only selected photos matches the READ_MEDIA_VISUAL_USER_SELECTED branch. The
    // READ_EXTERNAL_STORAGE branch has no SDK guard, so on API 33 and above it is still checked
    // when neither media branch matches.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            val granted: Boolean = when {
                // API 33+
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.READ_MEDIA_IMAGES
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.READ_MEDIA_VIDEO
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED) -> true

                // API 34+
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED -> true

                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED -> true

                else -> false
            }

            // Granted access saves right away; otherwise the settings dialog opens, and no save is
            // attempted.
            if (granted)
                captureScreenshotAndSave()
            else
                showPermissionDialog.value = true
        }

    // The requested set depends on the API level. For example, API 34 and above asks for
    // READ_MEDIA_IMAGES plus READ_MEDIA_VISUAL_USER_SELECTED, API 33 asks only for
    // READ_MEDIA_IMAGES, and anything older asks for READ_EXTERNAL_STORAGE.
    fun checkAndRequestPermission(launcher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            launcher.launch(
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )
            )
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            launcher.launch(arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES))
        else
            launcher.launch(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    // Start the countdown when the screen is launched
    LaunchedEffect(Unit) {
        // If the view model already ran the countdown, the wait is skipped and the button style
        // switches at once.
        if (isCountDownStarted == true) {
            buttonEnabled.value = true
            return@LaunchedEffect
        }

        // The flag is set before the loop starts, so the countdown still counts as started if the
        // effect is cancelled partway through.
        vm.isCountdownStarted.value = true
        val countDownStart = 5
        // For i = 5 down to 1, the loop writes timerValue and then waits one second. The style
        // switches after the wait for i == 1, about five seconds after the start.
        for (i in countDownStart downTo 1) {
            timerValue.value = i
            delay(1000)
            if (i == 1) {
                buttonEnabled.value = true
            }
        }
    }

    // A null args, as in the preview, selects the non-online wording.
    val important =
        if (args?.isOnlineVoucher == true) "Important! Do not close this page before\npayment complete."
        else "Important! Do not close this page. Please screenshot this page or note down the ‘promocode’ shown."

    Scaffold(
        bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = defaultDimensions.medium)
                    .padding(bottom = defaultDimensions.large),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // buttonEnabled only feeds isPrimary here; onClick opens the save prompt no matter
                // which style is shown.
                Button1(
                    onClick = {
                        showSaveDialog.value = true
                    },
                    label = "DONE",
                    isPrimary = buttonEnabled.value,
                )
            }
        },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = it.calculateTopPadding())
                .padding(
                    horizontal = defaultDimensions.medium,
                    vertical = 0.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(modifier = Modifier.height(defaultDimensions.large))

            Spacer(modifier = Modifier.height(defaultDimensions.large))

            CustomText(
                "Redemption Successful!",
                style = typography.body1Bold
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                if (showBarcode.value) {
                    // The bitmap is rendered at three pixels per screen dp and then drawn
                    // narrower. For example, a 360 dp wide screen gives a 1080 × 200 px barcode
                    // shown about 290 dp wide (360 × 0.8053).
                    val barcodeImgWidth = (widthDp * 3)
                    val barcodeImgHeight = 200
                    val barcodeWidth = (widthDp * 0.8053).dp
                    // The code comes from the view model's voucher, which may still be null;
                    // toBarcode is called on the nullable value either way.
                    val barcodeBmp = voucher?.partnerVoucherBarcode.toBarcode(
                        width = barcodeImgWidth,
                        height = barcodeImgHeight
                    )

                    Image(
                        bitmap = barcodeBmp,
                        contentDescription = "Barcode",
                        modifier = Modifier
                            .width(barcodeWidth)
                            .padding(
                                horizontal = defaultDimensions.small,
                                vertical = defaultDimensions.large
                            )
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = {
                                    showBarcode.value = !showBarcode.value
                                },
                            )
                    )
                } else {
                    // The QR bitmap is square. For example, at 360 dp it is 1080 × 1080 px, drawn
                    // at the same 0.8053 × screen width as the barcode.
                    val qrcodeImgWidth = (widthDp * 3)
                    val qrcodeImgHeight = (widthDp * 3)
                    val qrcodeWidth = (widthDp * 0.8053).dp

                    val qrcodeBmp = voucher?.partnerVoucherBarcode.toQRCode(
                        width = qrcodeImgWidth,
                        height = qrcodeImgHeight
                    )
                    Image(
                        bitmap = qrcodeBmp,
                        contentDescription = "QR Code",
                        modifier = Modifier
                            .width(qrcodeWidth)
                            .padding(
                                horizontal = defaultDimensions.small,
                                vertical = defaultDimensions.small,
                            )
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = {
                                    showBarcode.value = !showBarcode.value
                                },
                            )
                    )
                }

                // The raw code is also shown as text, with "---" when no voucher has loaded.
                CustomText(
                    voucher?.partnerVoucherBarcode ?: "---",
                    style = typography.body2,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                CustomText(
                    important,
                    style = typography.body2Bold,
                    textAlign = TextAlign.Center,
                    color = Color.Red
                )

                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                CustomText(
                    "Once this page is closed, the voucher is considered used and cannot be retrieved.",
                    style = typography.body2,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(defaultDimensions.large))

                CustomText(
                    text = "Tap on the barcode to generate QR Code",
                    style = typography.body2Bold,
                )
            }

        }
    }

    // Both "No" and dismissing this prompt leave the screen through onClickBack, so declining the
    // save ends the voucher view.
    AlertDialog(
        show = showSaveDialog.value,
        title = "Save screenshot to gallery?",
        message = "Do you want to save the screenshot of the voucher code to your gallery?",
        positiveText = "Yes",
        negativeText = "No",
        onClickPositive = {
            showSaveDialog.value = false
            checkAndRequestPermission(launcher)
        },
        onDismiss = {
            showSaveDialog.value = false
            onClickBack()
        },
    )

    // Opening settings only closes this dialog; nothing here retries the save when the user comes
    // back, so DONE has to be pressed again.
    AlertDialog(
        show = showPermissionDialog.value,
        title = "Permission Required",
        message = "Storage permission is required to save the screenshot. Please grant it in system settings.",
        positiveText = "Open Settings",
        negativeText = "Cancel",
        onClickPositive = {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
            showPermissionDialog.value = false
        },
        onDismiss = {
            showPermissionDialog.value = false
        },
        onClickNegative = {
            showPermissionDialog.value = false
        },
    )

    // Confirming the saved screenshot also leaves the screen through onClickBack, the same exit as
    // declining the save.
    AlertDialog(
        show = showScreenshotSaved.value,
        title = "Screenshot Saved",
        message = "The screenshot has been saved to your gallery.",
        positiveText = "OK",
        onClickPositive = {
            showScreenshotSaved.value = false
            onClickBack()
        }
    )

    // Back navigation is blocked on this screen
    BackHandler(true) { }
}

/**
 * The preview passes null args to the screen, so VoucherSuccessFactory receives null and the
 * non-online warning text is shown.
 */
@Composable
@Preview
fun PreviewVoucherSuccess() {
    VoucherSuccessScreen(args = null) { }
}
