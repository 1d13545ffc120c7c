/*
 * Top-level helpers that many screens call without holding state of their own: toasts and string
 * lookup through the application context, email and Custom Tab launches, and writes into shared
 * DataRepository fields that other code reads, such as the error-dialog flags. The push-token
 * refresh stores a new token in DataRepository and SharedPreferences, passes it to the snapshot
 * and telemetry loggers, and sends it to the server only when the user is logged in. Crashlytics
 * reporting attaches custom keys and then records a throwable whose stack starts with a synthetic
 * frame. Other helpers fetch the public IP, save bitmaps to the gallery and reset the OTP
 * timestamp.
 */
package com.norlelio.thefoodpurveyor.tools

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.browser.customtabs.CustomTabsIntent
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.crashlytics.setCustomKeys
import com.google.firebase.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.norlelio.snapshot.SnapshotManager
import com.norlelio.telemetrymanager.TelemetryManager
import com.norlelio.thefoodpurveyor.App
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMUpdateDeviceInfoAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import java.net.URL
import java.net.UnknownHostException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.io.use

fun showSimpleToast(message: String?, length: Int = Toast.LENGTH_SHORT) {
    // Uses the application context, so it needs no Activity; a null message is shown as "Error".
    Toast.makeText(App.context, message ?: "Error", length).show()
}

fun getStringSafely(@StringRes id: Int): String = App.context.getString(id)

fun sendEmail(context: Context, emailList: List<String>, subject: String, body: String) {
    try {
        // ACTION_SENDTO with a bare "mailto:" URI limits handlers to email apps; if none is
        // installed, the catch below shows a toast instead of crashing.
        context.startActivity(Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, emailList.toTypedArray())
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        })
    } catch (e: ActivityNotFoundException) {
        showSimpleToast("No email client installed")
    } catch (t: Throwable) {
        showSimpleToast("Error: ${t.message}")
    }
}

/**
 * The callback runs when the token task finishes; on failure it only logs, leaving the stored
 * token unchanged.
 */
fun refreshFirebaseToken() {
    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
        if (!task.isSuccessful) {
            Log.d("FirebaseMessaging", "Fetching FCM registration token failed", task.exception)
            return@addOnCompleteListener
        }

        val token = task.result
        Log.d("FirebaseMessaging", "GetInstanceId Ok: $token")

        DataRepository.pushToken.value = token
        SharedPreferences.pushToken = token
        token?.let {
            // The two loggers take their arguments in opposite order: the snapshot logger gets the
            // session token first, the telemetry logger gets the push token first; an absent
            // session token becomes an empty string.
            SnapshotManager.logPushToken(DataRepository.token.value ?: "", it)
            TelemetryManager.logPushToken(it, DataRepository.token.value ?: "")
        }

        // Comparing with true treats a null login flag as logged out; the server callback ignores
        // its result.
        if (SharedPreferences.isLoggedIn == true) {
            SRMUpdateDeviceInfoAPI.request(token) {

            }
        }
    }
}


fun showErrorDialog(
    title: String?,
    message: String?,
    positiveText: String? = null
) {
    // Title and message fall back to defaults, but a null positive text is stored as null.
    DataRepository.run {
        errorDialogTitle.value = title ?: "Error"
        errorDialogMessage.value = message ?: "Something went wrong."
        isErrorDialogShown.value = true
        errorDialogPositiveText.value = positiveText
    }
}

@SuppressLint("HardwareIds")
fun getAndroidId(): String {
    return Settings.Secure.getString(
        App.context.contentResolver, Settings.Secure.ANDROID_ID
    )
}

/**
 * Fetches the public IP address of the device's network connection
 */
suspend fun getMyPublicIpAsync(): Deferred<String> {
    // coroutineScope waits for its async child, so the returned Deferred has already completed
    // when this returns.
    return coroutineScope {
        async(Dispatchers.IO) {
            try {
                // The "bites.ip.url" system property, when set, overrides the default endpoint.
                val url = URL(System.getProperty("bites.ip.url", "https://api.ipify.org"))
                val con = url.openConnection()
                val response = con.getInputStream()
                val byteArray = ByteArray(1024)
                // Reads once, at most 1024 bytes; an empty stream gives -1, the String constructor
                // throws, and the catch turns it into an "error : " string, so callers get errors
                // as text rather than exceptions.
                val readLength = response.read(byteArray)
                String(byteArray, 0, readLength)
            } catch (e: Exception) {
                "error : $e"
            }
        }
    }
}

fun recordNonFatalException(
    responseCode: Int,
    params: Any?,
    responseBody: String,
    responseJson: String?,
    error: String,
    packageName: String,
    apiName: String
) {
    // Every missing key value is written as "---" so each report carries all keys.
    var ip: String = DataRepository.ipAddress.value ?: "---"
    Firebase.crashlytics.setCustomKeys {
        // The mobile number identifies a logged-in member; otherwise the Android ID is used.
        key(
            "identifier",
            DataRepository.member.value?.mobileNo ?: getAndroidId()
        )
        key("ipAddress", ip)
        key("token", DataRepository.token.value ?: "---")

        key("pushToken", DataRepository.pushToken.value ?: "---")
        key("statusCode", responseCode)
        key("parameter", params.toString())
        key("response", responseBody)
        key("error", responseJson ?: "---")
    }

    // Takes the file name from the frame at index 4 of the current stack, several frames above
    // this function.
    val fileName = Thread.currentThread().stackTrace.get(4).fileName
    val throwable = Throwable(error)
    // The synthetic first frame puts the package name, API name and error text at the top of the
    // report, and the real frames are appended after it.
    var stackTrace =
        arrayOf(
            StackTraceElement(
                packageName,
                "$apiName - $error",
                fileName,
                0
            )
        )
    for (s in Thread.currentThread().stackTrace) {
        stackTrace += s
    }
    throwable.stackTrace = stackTrace
    Firebase.crashlytics.recordException(throwable)

}

fun Throwable.parseError(): Outcome.Failure {
    if (this is UnknownHostException) {
        return Outcome.Failure(
            "Connection Error",
            "Cannot reach server. Please check your Internet connection."
        )
    }

    // Any other throwable keeps its localized message under a generic title.
    return Outcome.Failure("Please try again", localizedMessage)
}

suspend fun saveScreenshotToGallery(context: Context, bitmap: Bitmap) {
    withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val contentValues = ContentValues().apply {
            // The millisecond timestamp keeps repeated saves from sharing a name.
            put(MediaStore.MediaColumns.DISPLAY_NAME, "Screenshot_${System.currentTimeMillis()}.png")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            // Store in Pictures/Screenshots directory
            put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + "/Screenshots"
            )
        }

        // If the insert or the stream open returns null, nothing is written; use closes the stream
        // even if compress throws.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)?.let { uri ->
            resolver.openOutputStream(uri)?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            }
        }
    }
}

/**
 * With a stamp 45 s old, 60 - 45 = 15, so nothing changes; at 70 s old, 60 - 70 = -10 is clamped
 * to 0 and the stamp is reset to now. Null or 0 stamps are skipped.
 */
fun checkResetOTPTimer() {
    SharedPreferences.lastRequestOTPTimestamp?.let {
        if (it != 0L) {
            val remainTime =
                (60 - (System.currentTimeMillis() - it) / 1000).toInt().coerceAtLeast(0)
            if (remainTime == 0) {
                SharedPreferences.lastRequestOTPTimestamp = System.currentTimeMillis()
            }
        }
    }
}

fun launchUrl(context: Context, url: String) {
    val builder = CustomTabsIntent.Builder()
    builder.setShowTitle(true)
    builder.setInstantAppsEnabled(true)
    val customTabsIntent = builder.build()

    // Pins the intent to Chrome's package, so no other browser will open the tab.
    customTabsIntent.intent.setPackage("com.android.chrome")
    customTabsIntent.launchUrl(context, Uri.parse(url))
}

/**
 * Both functions would compile to the same static (Context, String) method, so the JVM name must
 * differ.
 */
@JvmName("launchUrlIn")
fun Context.launchUrl(url: String) = launchUrl(this, url)
