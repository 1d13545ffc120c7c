package com.norlelio.thefoodpurveyor.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_srm.AccountSetting
import com.norlelio.thefoodpurveyor.manager_srm.MailingList
import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetMemberProfileAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMUpdateProfileAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

/**
 * Holds the three notification toggles. Each toggle sends all three settings in one profile
 * update.
 */
class NotificationSettingsViewModel : ViewModel() {
    val isPushLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    val isMailingLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    val isSMSLoading: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * The initial values are read from the repository member when the view model is built, and are
     * false if no member is loaded yet. Each successful getData reads them again from the profile.
     */
    val isPushEnabled: MutableLiveData<Boolean> = MutableLiveData(member.value?.isNotifyPush ?: false)
    val isMailingEnabled: MutableLiveData<Boolean> = MutableLiveData(member.value?.isNotifyEmail ?: false)
    val isSMSEnabled: MutableLiveData<Boolean> = MutableLiveData(member.value?.isNotifySMS ?: false)

    val isRefreshing: MutableLiveData<Boolean> = MutableLiveData(false)

    val accountSetting: MutableLiveData<AccountSetting?>
        get() = DataRepository.accountSetting

    val member: MutableLiveData<Member?>
        get() = DataRepository.member

    fun getData() {
        isRefreshing.value = true

        // A fetched profile is stored in the repository member, so the toggles follow it.
        SRMGetMemberProfileAPI.request { success, outcome ->
            isRefreshing.value = false
            if (success) member.value?.let {
                isPushEnabled.value = it.isNotifyPush
                isMailingEnabled.value = it.isNotifyEmail
                isSMSEnabled.value = it.isNotifySMS
            }
        }
    }

    private fun updateNotificationSettings(callback: (Outcome) -> Unit) {
        // With no member loaded, nothing is sent and the callback gets a failure.
        val member = this.member.value ?: return callback(Outcome.Failure())

        // The current state of all three toggles goes into one request. Disabling mailing sends a
        // mailing list with an empty name.
        val userdata = Member(
            id = member.id,
            name = member.name,
            email = member.email,
            token = member.token,
            mobileNo = member.mobileNo,
            tier = member.tier,
            memberType = member.memberType,
            dob = member.dob,
            joinDate = member.joinDate,
            nric = member.nric,
            nationality = member.nationality,
            dynamicColumnLists = member.dynamicColumnLists,
            dynamicFieldLists = member.dynamicFieldLists,
            mailingLists = listOf(
                if (isMailingEnabled.value == true)
                    MailingList("Bites for The Food Purveyor")
                else
                    MailingList("")
            )
        )
        userdata.apply {
            // SMS uses capitalised strings and push uses lower case. Keep each as written.
            notifySMS = if (isSMSEnabled.value == true) "True" else "False"
            notifyPush = if (isPushEnabled.value == true) "true" else "false"
        }

        SRMUpdateProfileAPI.request(userdata) { callback(it) }
    }

    fun updatePushNotification() {
        isPushLoading.value = true
        // Flip the flag before the request, because the payload is built from it. The view model
        // starts it as false, not null.
        isPushEnabled.value = !isPushEnabled.value!!

        updateNotificationSettings { result ->
            isPushLoading.value = false

            when (result) {
                is Outcome.Success -> {
                    // do nothing
                }

                is Outcome.Failure -> {
                    // The server kept the old value, so the toggle flips back.
                    isPushEnabled.value = !isPushEnabled.value!!
                    showErrorDialog(title = result.title, message = result.message)
                }
            }
        }
    }

    fun updateEmail() {
        isMailingLoading.value = true
        isMailingEnabled.value = !isMailingEnabled.value!!

        updateNotificationSettings { result ->
            isMailingLoading.value = false

            when (result) {
                is Outcome.Success -> {
                    // do nothing
                }

                is Outcome.Failure -> {
                    // The server kept the old value, so the toggle flips back.
                    isMailingEnabled.value = !isMailingEnabled.value!!
                    showErrorDialog(title = result.title, message = result.message)
                }
            }
        }
    }

    fun updateSMS() {
        isSMSLoading.value = true
        isSMSEnabled.value = !isSMSEnabled.value!!

        updateNotificationSettings { result ->
            isSMSLoading.value = false

            when (result) {
                is Outcome.Success -> {
                    // do nothing
                }

                is Outcome.Failure -> {
                    // The server kept the old value, so the toggle flips back.
                    isSMSEnabled.value = !isSMSEnabled.value!!
                    showErrorDialog(title = result.title, message = result.message)
                }
            }
        }
    }
}
