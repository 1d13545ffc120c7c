// Stand-in for the AppUpgrade client SDK (com.appupgrade:app_upgrade_android_sdk), which no
// registry serves: only the members MainActivity calls. It knows of no version newer than the
// one the app reports, so, like the SDK when the app is up to date, it shows nothing.
package com.appupgrade.app_upgrade_android_sdk

import android.content.Context
import com.appupgrade.app_upgrade_android_sdk.models.AlertDialogConfig
import com.appupgrade.app_upgrade_android_sdk.models.AppInfo

class AppUpgrade {
    fun checkForUpdates(context: Context, apiKey: String, appInfo: AppInfo, dialogConfig: AlertDialogConfig) {}
}
