/*
 * Hosts the Compose UI and drives the start-up and refresh of shared app data held in
 * DataRepository. onCreate stores any blastID from the launching intent and starts a public IP
 * lookup. It asks for notification permission on Android 13 and later, runs an update check and
 * loads data through the Adhoc, CMS and SRM managers. It then initialises snapshot and telemetry
 * logging from DataRepository values and sets the content. Each onResume fetches CMS content in a
 * fixed chain, fetches member data when logged in and requests system codes 1 to 4. onNewIntent
 * refreshes blastID when a notification is tapped while the activity is running, and
 * attachBaseContext caps the font scale at 1.2.
 */
package com.norlelio.thefoodpurveyor

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.core.content.ContextCompat

import com.appupgrade.app_upgrade_android_sdk.AppUpgrade
import com.norlelio.snapshot.SnapshotManager
import com.norlelio.telemetrymanager.TelemetryManager
import com.norlelio.thefoodpurveyor.analytics.Analytics
import com.norlelio.thefoodpurveyor.manager_adhoc.AdhocDataManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllEventsAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllOutletsAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetEventBannersAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetEventContentTypesAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetOutletContentTypesAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetRewardBannersAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetRewardContentTypesAPI
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetCardDetailsAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetMemberProfileAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetSystemCodeAPI
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.getMyPublicIpAsync
import com.norlelio.thefoodpurveyor.tools.refreshFirebaseToken
import com.norlelio.thefoodpurveyor.ui.App
import com.norlelio.thefoodpurveyor.ui.theme.TheFoodPurveyorTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // blastID is null unless the activity was launched with that extra, for example from a
        // notification built in FirebaseMessaging.
        DataRepository.blastID.value = intent?.extras?.getString("blastID")
        // The IP address is set only when the lookup completes, so code that reads ipAddress later
        // in onCreate still sees the earlier value.
        CoroutineScope(Dispatchers.Main).launch {
            DataRepository.ipAddress.value = getMyPublicIpAsync().await()
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33. Lower versions post
        // notifications without a prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        val app =
            com.appupgrade.app_upgrade_android_sdk.models.AppInfo(
                appIdentifier = "com.foodpurveyor.bites",
                appName = getString(R.string.app_name),
                appVersion = "3.0.114",
                platform = "android",
                channel = "production"
            )
        val dialog =
            com.appupgrade.app_upgrade_android_sdk.models.AlertDialogConfig(
                "New Update Available",
                "Update Now",
                "Later"
            )
        AppUpgrade().checkForUpdates(
            context = this,
            apiKey = "YOUR_APP_UPGRADE_API_KEY",
            appInfo = app,
            dialogConfig = dialog
        )

        AdhocDataManager.loadData()

        CMSManager.loadLoginData()
        CMSManager.loadData()

        SRMManager.loadLoginData()
        SRMManager.loadData()

        // Initialize snapshot manager with app context
        SnapshotManager.init(
            "com.foodpurveyor.bites",
            "3.0.114",
            "300114",
            android.os.Build.VERSION.RELEASE,
            android.os.Build.MODEL,
            DataRepository.token.value ?: "",
            Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID),
            DataRepository.member.value?.email ?: "",
            DataRepository.member.value?.id ?: "",
            DataRepository.pushToken.value ?: ""
        )

        // Called after SnapshotManager.init, so the launch is logged with the device and member
        // values passed above.
        SnapshotManager.logAppLaunch()

        // Configure telemetry API naming and start a session
        TelemetryManager.configureApiNaming(TelemetryManager.ApiNamingConfig(
            customPrefixPatterns = mapOf(
                "/Member/" to "SRM",
                "graphql" to "CMSGetAll",
                "gamification" to "Gamification",
                "connect/token" to "CMSGetAccessToken",
                "bites-shop" to "AdhocBitesShop"
            )
        ))

        // The session started here is ended in onDestroy, so each activity instance opens and
        // closes one session.
        TelemetryManager.startNewSession()
        TelemetryManager.logAppLaunch()
        Analytics.setUserId()

        setContent {

            App()

        }
    }

    /**
     * This overwrites blastID on every new intent, and the value becomes null when the new intent
     * has no such extra.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        DataRepository.blastID.value = intent.extras?.getString("blastID")
    }

    /**
     * Registering in a property initializer runs during construction, before the activity starts,
     * which registerForActivityResult requires. The grant result is not used.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean -> }

    override fun onResume() {
        super.onResume()

        AdhocDataManager.getBitesShopImage { }

        // Each CMS request is issued from the previous request's callback, so the eight calls run
        // one after another in the order shown, and a later call starts only if the earlier one
        // invokes its callback.
        CMSGetEventContentTypesAPI.request {
            CMSGetEventBannersAPI.request {
                CMSGetAllEventsAPI.request {
                    CMSGetRewardContentTypesAPI.request {
                        CMSGetRewardBannersAPI.request {
                            CMSGetAllRewardsAPI.request {
                                CMSGetOutletContentTypesAPI.request {
                                    CMSGetAllOutletsAPI.request { }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A null isLoggedIn counts as logged out. CMSGetAllRewardsAPI runs here a second time,
        // after the profile and card-detail requests.
        if (DataRepository.isLoggedIn.value == true) {
            SRMGetMemberProfileAPI.request { value, status ->
                SRMGetCardDetailsAPI.request { value, status ->
                    CMSGetAllRewardsAPI.request {
                        SRMGetAllRewardsAPI.request { value, status -> }
                    }
                }
            }
        }

        // These four requests are not chained, so their callbacks may arrive in any order.
        SRMGetSystemCodeAPI.request(1) { value, status -> }
        SRMGetSystemCodeAPI.request(2) { value, status -> }
        SRMGetSystemCodeAPI.request(3) { value, status -> }
        SRMGetSystemCodeAPI.request(4) { value, status -> }

        // This runs on every resume, not only at first launch.
        refreshFirebaseToken()
    }

    override fun onDestroy() {
        super.onDestroy()
        TelemetryManager.endSession()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The incoming configuration is copied so that only fontScale changes. For example, a
        // system scale of 1.5 becomes 1.2, while 1.0 stays 1.0.
        val newOverride = Configuration(newBase?.resources?.configuration)
        if (newOverride.fontScale > 1.2f) {
            newOverride.fontScale = 1.2f
        }
        // The override is applied before super.attachBaseContext, because ContextThemeWrapper
        // rejects overrides once its resources have been created.
        applyOverrideConfiguration(newOverride)
        super.attachBaseContext(newBase)
    }
}

/**
 * Renders the app theme with empty content.
 */
@Composable
fun DefaultPreview() {
    TheFoodPurveyorTheme(
    ) {

    }
}
