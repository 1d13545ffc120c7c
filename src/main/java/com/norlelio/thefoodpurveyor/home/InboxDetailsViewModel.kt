/*
 * Holds one inbox message for a detail screen, records read message ids in persisted storage, and
 * routes a message's learn-more deeplink. The message is looked up once, at construction, from the
 * repository inbox by the argument id. getAllRewards and getAllEvents share isLearnMoreLoading:
 * each sets it true before its CMS request and false just before calling back.
 */
package com.norlelio.thefoodpurveyor.home

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllEventsAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.navigation.home.InboxDetails
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences

class InboxDetailsViewModel(args: InboxDetails.InboxDetailsArgs?) : ViewModel() {
    private val repositoryInbox get() = DataRepository.inbox
    /**
     * A one-time snapshot, so later changes to the repository inbox do not reach this LiveData; a
     * missing args, inbox or id leaves it null.
     */
    val inbox = MutableLiveData(repositoryInbox.value?.get(args?.inboxId))
    val isLearnMoreLoading = MutableLiveData(false)

    fun updateRead(id: String) {
        // If no id set is stored yet, messageIds stays null and the id is not recorded; otherwise
        // a mutable copy with the id added is written back, and a duplicate id leaves the set
        // unchanged.
        SharedPreferences.messageIds = SharedPreferences.messageIds?.toMutableSet()?.also { it.add(id) }
    }

    fun getAllRewards(callback: () -> Unit) {
        isLearnMoreLoading.value = true
        CMSGetAllRewardsAPI.request {
            isLearnMoreLoading.value = false
            callback()
        }
    }

    fun getAllEvents(callback: () -> Unit) {
        isLearnMoreLoading.value = true
        CMSGetAllEventsAPI.request {
            isLearnMoreLoading.value = false
            callback()
        }
    }

    /**
     * A "bites://voucher/..." or "bites://voucher-listing/..." link needs the rewards and a
     * "bites://event/..." link the events before processScheme follows it; other links are
     * followed at once.
     */
    fun onLearnMoreClicked(deeplink: String, processScheme: (String) -> Unit) {
        when (Uri.parse(deeplink).host) {
            "voucher", "voucher-listing" -> getAllRewards { processScheme(deeplink) }
            "event" -> getAllEvents { processScheme(deeplink) }
            else -> processScheme(deeplink)
        }
    }
}
