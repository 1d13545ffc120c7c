package com.norlelio.thefoodpurveyor.event

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_cms.Event
import com.norlelio.thefoodpurveyor.manager_srm.MailingList
import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMUpdateProfileAPI
import com.norlelio.thefoodpurveyor.navigation.home.EventDetails
import com.norlelio.thefoodpurveyor.services.DataRepository

/**
 * If args is null, the lookup uses a null key, so event stays null.
 */
class EventDetailsViewModel(
    args: EventDetails.EventDetailsArgs?
) : ViewModel(){

    // Live data for the selected event based on its ID
    val event = eventsLiveData.map{eventMap ->
        eventMap?.let{ it[args?.eventId]}
    }

    /**
     * This is a getter with no backing field, so the event mapping above can use it even though it
     * is declared later.
     */
    private val eventsLiveData: MutableLiveData<Map<String, Event>>
        get() = DataRepository.events

    private val memberLiveData: MutableLiveData<Member?>
        get() = DataRepository.member

    // Whether all notification channels (push, SMS and email) are turned off for the member
    val isAllChannelsOff = MutableLiveData(false)

    // Whether the subscription request is in progress
    val isSubscribeLoading = MutableLiveData(false)

    // Whether the subscription request has completed
    val isSubscribed = MutableLiveData(false)

    /**
     * This check runs once. The flag stays false when logged out, when there is no member, or when
     * any channel is on. Later member changes do not update it.
     */
    init{
        // Determine whether all push, SMS, and email notifications are disabled
        memberLiveData.value.let{
            if (DataRepository.isLoggedIn.value == true && it != null){
                isAllChannelsOff.value = !it.isNotifyPush && !it.isNotifySMS && !it.isNotifyEmail
            }
        }
    }

    /**
     * Turns on push and SMS notifications for the member.
     * Also adds the member to mailing list with name "Bites for The Food Purveyor".
     */
    fun subscribeToChannel() {
        // With no member, nothing is sent and the loading flag never turns on.
        val member = memberLiveData.value ?: return
        isSubscribeLoading.value = true

        // The new Member copies the profile fields but carries only this one mailing list.
        Member(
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
            mailingLists = listOf(MailingList(name = "Bites for The Food Purveyor"))
        ).apply {
            notifyPush = "true"
            notifySMS = "True"
        }.let {
            // When the request completes, loading is cleared and subscribed is set; nothing here
            // reads a result.
            SRMUpdateProfileAPI.request(it) {
                isSubscribeLoading.value = false
                isSubscribed.value = true
            }
        }
    }
}
