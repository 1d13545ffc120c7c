/*
 * Tests the tools helpers under Robolectric. Phone numbers are validated, formatted and given
 * countries through libphonenumber, and barcodes and QR codes are decoded back with ZXing.
 * keyboardAsState must follow IME insets dispatched to a real activity, and isEmailValid must
 * accept and reject addresses.
 */
package com.norlelio.thefoodpurveyor.tools

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ToolsTest {

    @Test
    fun phoneNumbersOfMalaysiaAndSingapore() {
        // The number has a leading 0 and separators and is read in MY, so in E.164 the 0 gives way
        // to +60.
        assertTrue(isNumberValid("012-345 6789", "MY"))
        assertEquals("+60123456789", formatE164("012-345 6789", "MY"))
        // This holds only while networkCountryIso gives MY, as it does when the test device
        // reports no network country.
        assertEquals("tel:+60-12-345-6789", phoneNumber("0123456789", networkCountryIso)?.formatNumberRFC3966())
        assertEquals("SG", detectCountryIso("+6581234567"))
        // With no plus, detectCountryIso prepends one and finds SG, so the number is formatted as
        // Singaporean rather than read in the network country.
        assertEquals("+6581234567", formatWithPrefixRules("6581234567"))
        assertFalse(isNumberValid("12345", "MY"))
        assertNull(detectCountryIso("0000"))
        // callingCode is derived from networkCountryIso, so this check also rests on the MY
        // fallback.
        assertEquals("+60", callingCode)
    }

    @Test
    fun codesDecodeBackToTheirText() {
        // Each code is drawn and then read back, and the decoder must find the same text and the
        // matching format.
        for ((image, format) in listOf("V0012345".toBarcode(600, 120) to "CODE_128", "V0012345".toQRCode(300, 300) to "QR_CODE")) {
            val bitmap = image.asAndroidBitmap()
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
            assertEquals(format, result.barcodeFormat.name)
            assertEquals("V0012345", result.text)
        }
        assertEquals(600, "V1".toBarcode(600, 120).width)
    }

    @Test
    fun keyboardStateFollowsTheImeInsets() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Compose sees window insets only when the window does not fit them itself.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        var keyboard: Keyboard? = null
        activity.setContent { keyboard = keyboardAsState().value }
        ShadowLooper.idleMainLooper()
        assertEquals(Keyboard.Closed, keyboard)

        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 600))
            .setVisible(WindowInsetsCompat.Type.ime(), true).build()
        // IME insets 600 pixels tall and marked visible act as the keyboard opening, and idling
        // the looper lets the state recompose.
        ViewCompat.dispatchApplyWindowInsets(activity.window.decorView, insets)
        ShadowLooper.idleMainLooper()
        assertEquals(Keyboard.Opened, keyboard)
    }

    @Test
    fun emailCheck() {
        assertTrue(isEmailValid("jane.doe@mail.example"))
        assertFalse(isEmailValid("jane.doe@"))
        assertFalse(isEmailValid(""))
    }
}
