/*
 * Shows one wallet voucher, loaded by a view model built from the navigation arguments, and offers
 * two actions on it. One action requests cancellation from a menu in the top bar, and the other
 * uses the voucher after the user confirms in a dialog. The view model's LiveData is observed as
 * Compose state, so `walletVoucher` and `isLoading` decide what the layout draws. The
 * `useVoucherAction` flag is shared by the Use Voucher button, the dialog's visibility and both
 * dialog callbacks. Confirming calls `useVoucher`, and its `Outcome` either reports success
 * through `onSuccess` or opens an error dialog.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.reward.VoucherDetails
import com.norlelio.thefoodpurveyor.tools.showErrorDialog
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.IconButton
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun VoucherDetailsScreen(
    args: VoucherDetails.VoucherDetailsArgs?,
    onClickBack: () -> Unit,
    onClickCancelVoucher: (voucherNo: String?) -> Unit,
    onSuccess: (voucherId: String, isOnlineVoucher: Boolean) -> Unit
) {
    // The anonymous object is declared inside this function, so reflection on its enclosing method
    // yields this function's name, or null if none is found. Because the call sits directly in the
    // composable body, it runs on every recomposition.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // The factory is used only when no view model exists yet for this owner, so later changes to
    // `args` do not rebuild it.
    val viewModel: VoucherDetailsViewModel = viewModel(factory = VoucherDetailsFactory(args))
    // Without an initial value, both states read null until the LiveData first emits, which is why
    // every read below is null-safe.
    val walletVoucher by viewModel.walletVoucher.observeAsState()
    val isLoading by viewModel.isLoading.observeAsState()

    // True shows the confirmation dialog; the Use Voucher button sets it, and both dialog
    // callbacks clear it.
    val useVoucherAction = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    // Used only for the banner width, for example 400 dp × 0.85 = 340 dp.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp

    // region [Dialog]
    val onDismissRequest = remember {
        {
            useVoucherAction.value = false
        }
    }

    // `walletVoucher` is a delegated state read when the lambda runs, so the latest voucher is
    // used even though the lambda is remembered only against these three keys.
    val onConfirm = remember(viewModel, args, onSuccess) {
        {
            // The dialog closes before the request starts, so it does not stay open while the view
            // model works.
            useVoucherAction.value = false
            viewModel.useVoucher { when (it) {
                is Outcome.Success ->
                    if (args?.voucherId != null)
                        onSuccess(
                            args.voucherId,
                            walletVoucher?.isOnlineVoucher == true
                        )
                is Outcome.Failure ->
                    showErrorDialog(it.title, it.message)
            } }
        }
    }
    // endregion

    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Reward Details",
                onClickBack = onClickBack,
                rightBar = {
                    val show = remember { mutableStateOf(false) }
                    Box(Modifier.height(42.dp), contentAlignment = Alignment.CenterEnd) {
                        IconButton(icon = R.drawable.ic_more) {
                            // The flag is local to the top bar, so each tap on the icon opens or
                            // closes the menu without affecting the screen's other state.
                            show.value = !show.value
                        }

                        if (show.value) {
                            // The menu is drawn inside the 42 dp box, and a y offset of 47 dp
                            // places it 5 dp below the icon row.
                            Row(Modifier
                                .offset(x = 10.dp, y = 47.dp)
                                .background(color = white, shape = shapes.medium)
                                .clickable {
                                    show.value = false
                                    // The menu closes first, and the voucher number passed on is
                                    // null if no voucher has loaded yet.
                                    onClickCancelVoucher(walletVoucher?.voucherNo)
                                },
                                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                CustomText(
                                    "Request cancel voucher",
                                    modifier = Modifier
                                        .padding(vertical = defaultDimensions.small)
                                        .padding(start = defaultDimensions.medium)
                                )
                                Spacer(Modifier.width(defaultDimensions.small))
                                Image(
                                    painter = painterResource(id = R.drawable.ic_cross_circle),
                                    contentDescription = "Cross",
                                    modifier = Modifier.padding(end = defaultDimensions.medium)
                                )
                            }
                        }
                    }
                }
            )
        },
        containerColor = white
    ) {
        // Only the top inset is applied, and the whole layout scrolls vertically.
        ConstraintLayout(
            modifier = Modifier.fillMaxWidth()
                .padding(top = it.calculateTopPadding())
                .verticalScroll(scrollState)
                .background(white)
        ) {
            val (containerElement, innerElement) = createRefs()

            Column(
                modifier = Modifier
                    .constrainAs(containerElement) {
                        // With both sides linked to the parent, `fillToConstraints` stretches the
                        // column to the full layout width.
                        width = Dimension.fillToConstraints
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                    }
                    .padding(defaultDimensions.small),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Banner sized relative to the screen width
                Image(
                    painter = painterResource(id = R.drawable.ic_card_background),
                    contentDescription = "No BG", contentScale = ContentScale.FillBounds,
                    modifier = Modifier
                        .padding(defaultDimensions.medium)
                        .width((screenWidthDp * 0.85f).dp)
                )

                // A null number gives `null == false`, and an empty one gives `true == false`, so
                // the code block appears only for a non-empty voucher number.
                if (walletVoucher?.voucherNo?.isEmpty() == false) {
                    CustomText("Voucher Code")
                    CustomText(walletVoucher?.voucherNo ?: "-")
                    // Only an explicit false shows the button; a null flag hides it, unlike the
                    // success path, where null counts as not online.
                    if (walletVoucher?.isOnlineVoucher == false) {
                        Button(
                            onClick = { useVoucherAction.value = true },
                            modifier = Modifier.padding(top = defaultDimensions.small)
                        ) { CustomText("Use Voucher") }
                    }
                }
            }

            // A null loading state counts as not loading, and the spinner is centred over the
            // column.
            if (isLoading == true) CircularProgressIndicator(
                Modifier.constrainAs(innerElement) { centerTo(parent) }
            )
        }
    }

    // The dialog is placed after the Scaffold so that it draws over the screen, and its visibility
    // follows `useVoucherAction` alone.
    AlertDialog(
        show = useVoucherAction.value,
        title = "Use Voucher",
        message = "Are you sure you want to use this voucher now? This action cannot be undone.",
        positiveText = "Yes",
        negativeText = "No",
        onClickPositive = onConfirm,
        onDismiss = onDismissRequest
    )
}
