/*
 * Holds app-wide state as a single object of MutableLiveData fields, so observers across screens
 * read and write the same values. Fields are grouped into internal, dialog, content, member,
 * system-code and Firestore data, and most maps are keyed by String. Each reset method pushes
 * empty maps, nulls or defaults into its group, so observers see a cleared state rather than stale
 * data. Fields that no reset method touches stay unset until other code assigns them. The init
 * block runs the resets once, on first access to the object.
 */
package com.norlelio.thefoodpurveyor.services

import androidx.lifecycle.MutableLiveData
import com.norlelio.thefoodpurveyor.manager_cms.Event
import com.norlelio.thefoodpurveyor.manager_cms.EventBanner
import com.norlelio.thefoodpurveyor.manager_cms.EventContentType
import com.norlelio.thefoodpurveyor.manager_cms.Outlet
import com.norlelio.thefoodpurveyor.manager_cms.OutletContentType
import com.norlelio.thefoodpurveyor.manager_cms.Reward
import com.norlelio.thefoodpurveyor.manager_cms.RewardBanner
import com.norlelio.thefoodpurveyor.manager_cms.RewardContentType
import com.norlelio.thefoodpurveyor.manager_srm.AccountSetting
import com.norlelio.thefoodpurveyor.manager_srm.Card
import com.norlelio.thefoodpurveyor.manager_srm.Inbox
import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.SystemCode
import com.norlelio.thefoodpurveyor.manager_srm.Transaction
import com.norlelio.thefoodpurveyor.manager_srm.Voucher
import com.norlelio.thefoodpurveyor.models.Message
import com.norlelio.thefoodpurveyor.models.OutletCode

/**
 * A singleton service that repository following MVVM architecture style.
 */
object DataRepository {

    /**
     * Sets the IP address to null, the only field this group clears.
     */
    fun resetInternalData() {
        ipAddress.value = null
    }

    /**
     * Replaces each content map with an empty map instead of null, so observers can iterate
     * without null checks. The two voucher maps are also cleared by resetUserData, so calling
     * either method leaves the wallet empty.
     */
    fun resetCMSData() {
        events.value = mapOf()
        eventBanners.value = mapOf()
        eventContentTypes.value = mapOf()
        rewards.value = mapOf()
        rewardBanners.value = mapOf()
        rewardContentTypes.value = mapOf()
        outlets.value = mapOf()
        outletContentTypes.value = mapOf()
        walletVouchers.value = mapOf()
        usedExpiredVouchers.value = mapOf()
    }

    fun resetSRMData() {
    }

    /**
     * Clears the member's session in memory: the login flag becomes false, identity, card and
     * token fields become null, and the maps become empty. cmsToken, isTermsViewed and the blast
     * IDs are not touched here and keep their values across this reset. Like the other resets,
     * this writes through value, so it must run on the main thread, which LiveData asserts.
     */
    fun resetUserData() {
        isLoggedIn.value = false
        member.value = null
        card.value = null
        accountSetting.value = null
        memberId.value = null
        mainCard.value = null
        cards.value = mapOf()
        pushToken.value = null
        token.value = null
        hideInboxIndicator.value = true
        inbox.value = mapOf()
        walletVouchers.value = mapOf()
        usedExpiredVouchers.value = mapOf()
        transactionHistories.value = mapOf()
        messages.value = mapOf()
        totalNettSpend.value = null
    }

    //=============================================================================================
    //======================================= Internal Data =======================================
    //=============================================================================================
    val ipAddress = MutableLiveData<String?>()

    //=============================================================================================
    //================================ Dialog / summit / Loading =================================
    //=============================================================================================
    val errorDialogTitle = MutableLiveData<String?>()
    val errorDialogMessage = MutableLiveData<String?>()
    val errorDialogPositiveText = MutableLiveData<String?>()
    /**
     * No reset method touches the dialog fields, so they hold null until another caller assigns
     * them.
     */
    val isErrorDialogShown = MutableLiveData<Boolean?>()

    val isSessionExpiredDialogShown = MutableLiveData<Boolean?>()

    //=============================================================================================
    //========================================= CMS Data ==========================================
    //=============================================================================================
    //events
    val events = MutableLiveData<Map<String, Event>>()
    val eventBanners = MutableLiveData<Map<String, EventBanner>>()
    val eventContentTypes = MutableLiveData<Map<String, EventContentType>>()

    //rewards
    val rewards = MutableLiveData<Map<String, Reward>>()
    val rewardBanners = MutableLiveData<Map<String, RewardBanner>>()
    val rewardContentTypes = MutableLiveData<Map<String, RewardContentType>>()

    //outlet
    val outlets = MutableLiveData<Map<String, Outlet>>()
    val outletContentTypes = MutableLiveData<Map<String, OutletContentType>>()

    //vouchers
    val walletVouchers = MutableLiveData<Map<String, Voucher>>()
    val usedExpiredVouchers = MutableLiveData<Map<String, Voucher>>()


    //=============================================================================================
    //========================================= SRM Data ==========================================
    //=============================================================================================
    val isLoggedIn = MutableLiveData<Boolean>()
    val member = MutableLiveData<Member?>()
    val card = MutableLiveData<Card?>()
    val accountSetting = MutableLiveData<AccountSetting?>()

    val memberId = MutableLiveData<String?>()
    /**
     * Uses the models Card type, unlike the card field above, which holds the manager_srm Card.
     */
    val mainCard = MutableLiveData<com.norlelio.thefoodpurveyor.models.Card?>()
    val cards = MutableLiveData<Map<String, com.norlelio.thefoodpurveyor.models.Card>>()
    val pushToken = MutableLiveData<String?>()
    val token = MutableLiveData<String?>()
    val cmsToken = MutableLiveData<String?>()


    val isTermsViewed = MutableLiveData<Boolean?>()
    val blastID = MutableLiveData<String?>()
    val blastHeaderID = MutableLiveData<String?>()
    /**
     * resetUserData sets this to true rather than null, so observers always receive a Boolean
     * after a reset.
     */
    val hideInboxIndicator = MutableLiveData<Boolean>()
    val inbox = MutableLiveData<Map<String, Inbox>>()

    /**
     * Keyed by Int, unlike the String-keyed maps elsewhere in this object.
     */
    val transactionHistories = MutableLiveData<Map<Int, Transaction>>()
    val totalNettSpend = MutableLiveData<Float?>()


    //=============================================================================================
    //======================================= System Code =========================================
    //=============================================================================================
    val messages = MutableLiveData<Map<String, Message>>()
    /**
     * No reset method clears the system-code maps, so their value stays null until another caller
     * assigns one.
     */
    val salutations = MutableLiveData<Map<String, SystemCode>>()
    val races = MutableLiveData<Map<String, SystemCode>>()
    val genders = MutableLiveData<Map<String, SystemCode>>()
    val malaysiaStates = MutableLiveData<Map<String, SystemCode>>()
    val maritalStatuses = MutableLiveData<Map<String, SystemCode>>()
    val incomeRanges = MutableLiveData<Map<String, SystemCode>>()
    val nationalities = MutableLiveData<Map<String, SystemCode>>()
    val countries = MutableLiveData<Map<String, SystemCode>>()
    val tierConfig = MutableLiveData<Map<String, SystemCode>>()
    val caseType = MutableLiveData<Map<String, SystemCode>>()

    //=============================================================================================
    //======================================== Firestore =========================================
    //=============================================================================================
    val outletCodes = MutableLiveData<Map<String, OutletCode>>()
    /**
     * Declared with a non-null String type, but nothing here assigns it, so reading value returns
     * null until it is set.
     */
    val bitesShopImageUrl = MutableLiveData<String>()

    // Runs after all properties above are initialized
    init {
        // Kotlin runs object initializers in textual order, so this block must stay below every
        // property. If it were moved above them, the resets would call value on fields that are
        // still null and throw.
        resetSRMData()
        resetCMSData()
        resetUserData()
        resetInternalData()
    }

}
