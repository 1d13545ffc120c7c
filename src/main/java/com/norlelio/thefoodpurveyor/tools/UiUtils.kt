/*
 * Helpers for Compose screens that work from window insets, colours and draw scopes. The barcode
 * and QR helpers share one private renderer that takes the ZXing format and fills a pixel array,
 * which then becomes an ImageBitmap.
 */
package com.norlelio.thefoodpurveyor.tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey

enum class Keyboard { Opened, Closed }

/** Whether the soft keyboard is showing, from the IME insets. */
@Composable
fun keyboardAsState(): State<Keyboard> {
    // Any nonzero bottom IME inset counts as opened. rememberUpdatedState hands back the same
    // State across recompositions and updates its value each time.
    val isOpened = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    return rememberUpdatedState(if (isOpened) Keyboard.Opened else Keyboard.Closed)
}

/** "#RRGGBB", for colours written into HTML. */
fun Color.toHexCode(): String = String.format("#%06X", 0xFFFFFF and toArgb())

/**
 * The 1dp line is centred on y = size.height, so half of its stroke falls below the bounds.
 */
fun Modifier.drawBottomBorder(color: Color = lightGrey): Modifier = drawBehind {
    drawLine(color, Offset(0f, size.height), Offset(size.width, size.height), 1.dp.toPx())
}

/** A soft shadow around a card with rounded corners. */
fun Modifier.drawColoredShadow(color: Color = Color.Black, alpha: Float = 0.12f): Modifier = drawBehind {
    drawIntoCanvas { canvas ->
        val paint = Paint()
        paint.asFrameworkPaint().apply {
            // The fill is transparent, so only the shadow layer shows: an 8dp blur shifted 2dp
            // down, tinted with color at the given alpha.
            this.color = Color.Transparent.toArgb()
            setShadowLayer(8.dp.toPx(), 0f, 2.dp.toPx(), color.copy(alpha = alpha).toArgb())
        }
        canvas.drawRoundRect(0f, 0f, size.width, size.height, 8.dp.toPx(), 8.dp.toPx(), paint)
    }
}

private fun String?.toCodeImage(format: BarcodeFormat, width: Int, height: Int): ImageBitmap {
    // Every pixel starts white, so null or empty text gives a blank image of the requested size.
    val pixels = IntArray(width * height) { android.graphics.Color.WHITE }
    if (!isNullOrEmpty()) {
        // The BitMatrix is indexed [x, y], and each set module turns black at row-major index y *
        // width + x. For example, x = 3 and y = 2 with width 100 is index 203.
        val matrix = MultiFormatWriter().encode(this, format, width, height)
        for (y in 0 until height) for (x in 0 until width) {
            if (matrix[x, y]) pixels[y * width + x] = android.graphics.Color.BLACK
        }
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).asImageBitmap()
}

/** A Code 128 barcode of the text; blank while there is no text. */
fun String?.toBarcode(width: Int, height: Int): ImageBitmap = toCodeImage(BarcodeFormat.CODE_128, width, height)

/**
 * This uses the same renderer with QR format and is blank for null or empty text.
 */
fun String?.toQRCode(width: Int, height: Int): ImageBitmap = toCodeImage(BarcodeFormat.QR_CODE, width, height)

/** What the view shows now, as a bitmap. */
fun captureComposable(view: View): Bitmap =
    Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
