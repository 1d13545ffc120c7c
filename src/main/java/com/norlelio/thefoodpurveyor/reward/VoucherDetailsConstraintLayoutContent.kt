/*
 * Renders the body of a voucher details screen inside a ConstraintLayout scope: a white column
 * with the voucher image, date, type name and either a USE button or a barcode, with a terms box
 * constrained below it. The class holds the scope plus state owned by the caller, and invoke is
 * meant to run inside the ConstraintLayout content so its refs attach to that layout. Each
 * composition reads the scope's helper hash, resets the scope, builds both children, then calls
 * onHelpersChanged if the hash changed. Voucher and loading values are read from State, so a
 * change to them recomposes the content.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // helpersHashCode is @PublishedApi internal
package com.norlelio.thefoodpurveyor.reward

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norlelio.thefoodpurveyor.manager_srm.Voucher
import com.norlelio.thefoodpurveyor.tools.toBarcode
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.HtmlText
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.h3
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white
import com.skydoves.landscapist.glide.GlideImage
import com.norlelio.thefoodpurveyor.ui.components.GlideImage

/**
 * Holds everything invoke needs; screenWidth is a plain number used both as a pixel count for the
 * barcode bitmap and as a dp count for its displayed width.
 */
private class VoucherDetailsConstraintLayoutContent(
    private val scope : ConstraintLayoutScope,
    private val onHelpersChanged : () -> Unit,
    private val walletVoucher : State<Voucher?>,
    private val showConfirmUseDialog : MutableState<Boolean>,
    private val isLoading : State<Boolean?>,
    private val screenWidth : Int
) {

    @Composable
    operator fun invoke() {
        // Read before reset so the comparison at the end can tell whether this pass created
        // different helpers than the last one.
        val helpersHashCode = scope.helpersHashCode
        // Clears refs and helpers left from the previous composition, so createRefs hands out
        // fresh references on every pass instead of piling up new ones.
        scope.reset()
        val (termsBox, contentColumn) = scope.createRefs()
        Box(
            modifier = with(scope) {
                Modifier.constrainAs(termsBox) {
                    // The terms box hangs from the bottom of the content column, so the two
                    // children stack vertically however tall the column grows.
                    top.linkTo(contentColumn.bottom)
                    width = Dimension.fillToConstraints
                    height = Dimension.wrapContent
                }
            },
            contentAlignment = Alignment.TopStart
        ) {
            // Falls back to "---" when the voucher or its terms text is null.
            HtmlText(text = walletVoucher.value?.tnc ?: "---")
        }
        Column(
            modifier = with(scope) {
                Modifier
                    .constrainAs(contentColumn) {
                        top.linkTo(parent.top)
                        centerHorizontallyTo(parent)
                        width = Dimension.fillToConstraints
                        height = Dimension.wrapContent
                    }
            }
                .background(white),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            GlideImage(
                imageModel = walletVoucher.value?.imageLink,
                modifier = Modifier.aspectRatio(1.3333f),
                requestOptions = { RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL) },
                contentScale = ContentScale.Crop,
                contentDescription = ""
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CustomText(
                        text = walletVoucher.value?.dateText,
                        style = typography.subText,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = defaultDimensions.medium)
                            .padding(bottom = defaultDimensions.small),
                        color = darkGrey
                    )
                    CustomText(
                        modifier = Modifier
                            .padding(horizontal = defaultDimensions.medium),
                        text = walletVoucher.value?.voucherTypeName ?: "-",
                        style = typography.h3,
                        textAlign = TextAlign.Center
                    )
                    // Gap is the small dimension plus the extra-small one, placed between the type
                    // name and the action area.
                    Spacer(modifier = Modifier.height(defaultDimensions.small + defaultDimensions.extraSmall))
                    // A null voucher or a null flag counts as false here, so those cases take the
                    // barcode branch.
                    if (walletVoucher.value?.isPartnerVoucher == true) {
                        // its not barcode voucher
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = defaultDimensions.medium)
                                .padding(top = defaultDimensions.small),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Button1(
                                onClick = { showConfirmUseDialog.value = true },
                                label = "USE",
                                isLoading = isLoading.value == true
                            )
                            Spacer(modifier = Modifier.height(defaultDimensions.small))
                            CustomText(
                                text = "Do not tap unless you are ready to use this voucher.\nThis action is not reversible.",
                                style = typography.subText,
                                textAlign = TextAlign.Center
                            )
                        }
                    }else{
                        // When the voucher is not a partner voucher and has no number, nothing
                        // appears between the type name and the divider.
                        if (walletVoucher.value?.voucherNo != null) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The bitmap is drawn at three times screenWidth by 200 pixels, so
                                // a width of 360 gives a 1080 x 200 bitmap.
                                val barcodeBitmap = walletVoucher.value?.voucherNo.toBarcode(
                                    width = screenWidth * 3,
                                    height = 200
                                )
                                val barcodeVertical = defaultDimensions.small + defaultDimensions.extraSmall / 2
                                Image(
                                    bitmap = barcodeBitmap,
                                    contentDescription = "Barcode",
                                    modifier = Modifier
                                        .width((screenWidth * 0.6853).toFloat().dp)
                                        .padding(
                                            horizontal = defaultDimensions.small,
                                            vertical = barcodeVertical
                                        ),
                                )
                                CustomText(
                                    text = walletVoucher.value?.voucherNo!!,
                                    style = typography.body2
                                )
                            }
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // Divider closes the white column; the terms box below starts right after it.
            Divider(
                thickness = 1.dp,
                color = lightGrey,
                modifier = Modifier.padding(horizontal = defaultDimensions.medium)
            )
        }
        // Callback to inform the parent about the helpers update
        if (scope.helpersHashCode != helpersHashCode) {
            // Lets the parent react when the set of constraint helpers changed during this
            // composition.
            onHelpersChanged()
        }
    }


}
