// Stand-in for the AppUpgrade SDK's models (see AppUpgrade.kt): the app's description and the
// texts of the update dialog.
package com.appupgrade.app_upgrade_android_sdk.models

data class AppInfo(
    val appIdentifier: String,
    val appName: String,
    val appVersion: String,
    val platform: String,
    val channel: String
)

data class AlertDialogConfig(val title: String, val updateButtonTitle: String, val laterButtonTitle: String)
