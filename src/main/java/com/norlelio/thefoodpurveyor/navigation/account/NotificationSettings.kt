/*
 * Names the notification settings screen by "notification_settings", which takes no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import com.norlelio.thefoodpurveyor.navigation.Destination

object NotificationSettings: Destination {
    override val route = "notification_settings"
}
