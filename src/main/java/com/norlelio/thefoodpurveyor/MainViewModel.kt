/*
 * Drives the subscribe-reminder dialog and exposes app-wide dialog and session state, which is
 * read live from DataRepository. evaluateEdmReminder or evaluateEdmReminderOnLogin decides whether
 * to show the dialog. showEdmDialog fills the title, message and visibility LiveData. The OK and
 * maybe-later handlers close the dialog and update the email schedule. hasShownEdmDialog limits
 * the dialog to one showing until resetSubscribePromptSession clears it.
 */
package com.norlelio.thefoodpurveyor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.thefoodpurveyor.manager_srm.MailingList
import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMUpdateProfileAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.MarketingReminderSchedule

class MainViewModel: ViewModel() {
    val isEdmReminderDialog = MutableLiveData(false)
    val edmDialogTitle = MutableLiveData("")
    val edmDialogMessage = MutableLiveData("")
    /**
     * Set when the dialog is shown and cleared only by resetSubscribePromptSession, so both
     * evaluate methods skip showing it again in between.
     */
    private var hasShownEdmDialog = false

    /**
     * Per-channel schedules: only the email one is asked shouldShow, while the push one only has
     * its launches counted and its dismiss count read.
     */
    private val emailSchedule = MarketingReminderSchedule(MarketingReminderSchedule.Channel.EMAIL)
    private val pushSchedule = MarketingReminderSchedule(MarketingReminderSchedule.Channel.PUSH)

    val errorDialogTitle get() = DataRepository.errorDialogTitle
    val errorDialogMessage get() = DataRepository.errorDialogMessage
    val isErrorDialogShown get() = DataRepository.isErrorDialogShown
    val isSessionExpiredDialogShown get() = DataRepository.isSessionExpiredDialogShown
    val hideInboxIndicator get() = DataRepository.hideInboxIndicator
    val blastID get() = DataRepository.blastID
    val isLoggedIn get() = DataRepository.isLoggedIn
    private val member get() = DataRepository.member

    fun evaluateEdmReminder() {
        val m = member.value
        val loggedIn = DataRepository.isLoggedIn.value == true

        // A launch is counted only for a logged-in member who has this channel turned off and has
        // dismissed it fewer than 5 times; at a dismiss count of 5, counting stops.
        if (loggedIn && m != null && !m.isNotifyPush && pushSchedule.getDismissCount() < 5) {
            pushSchedule.incrementLaunchCount()
        }

        // This count happens before shouldShow below, so the current launch already counts toward
        // the decision.
        if (loggedIn && m != null && !m.isNotifyEmail && emailSchedule.getDismissCount() < 5) {
            emailSchedule.incrementLaunchCount()
        }

        // Only the email schedule decides whether the dialog is shown.
        if (!hasShownEdmDialog && m != null && loggedIn && !m.isNotifyEmail) {
            if (emailSchedule.shouldShow()) {
                showEdmDialog()
            }
        }
    }

    // Called after login; shows the reminder if the email schedule allows it.
    fun evaluateEdmReminderOnLogin() {
        if (hasShownEdmDialog) return
        val m = member.value ?: return
        if (DataRepository.isLoggedIn.value != true) return
        // Unlike evaluateEdmReminder, this path counts no launch.
        if (!m.isNotifyEmail && emailSchedule.shouldShow()) {
            showEdmDialog()
        }
    }

    fun resetSubscribePromptSession() {
        hasShownEdmDialog = false
    }

    private fun showEdmDialog() {
        val (title, message) = MarketingReminderSchedule.randomVariant(
            "Stay Updated, Stay Rewarded!" to "You're missing out on all rewards & privileges! Subscribe for updates now.",
            "Your privileges are waiting!" to "Unlock your benefits: You're missing out on special offers! Subscribe for updates now!"
        )
        // The text is set before the visibility flag so that an observer of isEdmReminderDialog
        // reads the chosen variant.
        edmDialogTitle.value = title
        edmDialogMessage.value = message
        isEdmReminderDialog.value = true
        hasShownEdmDialog = true
    }

    fun onEdmReminderOk() {
        // The dialog closes even when no member is loaded.
        isEdmReminderDialog.value = false
        val m = member.value ?: return
        // The new member carries only this one mailing list, replacing any lists the current
        // member had.
        val updatedMailingLists = listOf(MailingList("Bites for The Food Purveyor"))
        val updatedMember = Member(
            m.id, m.name, m.email, m.token, m.mobileNo, m.tier, m.memberType,
            m.dob, m.joinDate, m.nric, m.nationality, m.dynamicColumnLists,
            m.dynamicFieldLists, updatedMailingLists
        ).apply {
            // Null flags fall back to fixed strings, so each of these fields gets a value.
            notifySMS = m.notifySMS ?: "False"
            notifyPush = m.notifyPush ?: "false"
        }
        // The schedule is cleared only once the update has succeeded.
        SRMUpdateProfileAPI.request(updatedMember) { outcome ->
            if (outcome is Outcome.Success) emailSchedule.clear()
        }
    }

    fun onEdmReminderMaybeLater() {
        isEdmReminderDialog.value = false
        // This feeds the dismiss count that evaluateEdmReminder checks against 5.
        emailSchedule.recordDismissal()
    }

    fun logout() {
        SRMManager.logout()
    }
}
