/*
 * Holds one member record whose fixed fields come straight from the constructor, with Moshi
 * mapping the JSON key memberID to id. Extra attributes live in two name/value lists, and typed
 * properties read them by key and write through private helpers that update an entry or append
 * one. Code-valued properties are turned into display names by looking them up in DataRepository
 * tables on every read. Flags compare stored strings to exact literals. The formatted phone number
 * is worked out once, at construction.
 */
package com.norlelio.thefoodpurveyor.manager_srm

import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.formatNumberRFC3966
import com.norlelio.thefoodpurveyor.tools.networkCountryIso
import com.norlelio.thefoodpurveyor.tools.phoneNumber
import com.norlelio.thefoodpurveyor.tools.toString
import com.squareup.moshi.Json
import java.util.Date

/**
 * As a data class, equals and hashCode use only the constructor properties, so a setter that
 * changes a dynamic list also changes equality.
 */
data class Member(@Json(name = "memberID") val id: String,
             val name: String,
             val email: String,
             val token: String?,
             val mobileNo: String,
             val tier: String?,
             val memberType: String?,
             val dob: Date?,
             val joinDate: Date?,
             val nric: String?,
             val nationality: String?,
                  var dynamicColumnLists: List<DynamicValue>?,
                  var dynamicFieldLists: List<DynamicValue>?,
                  val mailingLists: List<MailingList>?) {

    /**
     * Set once in init from mobileNo and networkCountryIso; null whenever phoneNumber returns
     * null.
     */
    val formattedMobileNo : String?
    val dobText : String? get() = dob?.toString("d MMM yyyy")

    init {

        formattedMobileNo = phoneNumber(mobileNo, networkCountryIso)?.let {
            formatNumberRFC3966(it)
        }
    }

    /**
     * Only the empty string counts as missing, so this can be true while formattedMobileNo is
     * null.
     */
    val isPhoneNumberAvailable: Boolean get() = mobileNo != ""

    /*--- Dynamic Column ---*/
    var raceCode: String? get() = dynamicColumnLists?.find { it.name == "RaceCode" }?.value
        set(value) { setOrAddDynamicColumn("RaceCode", value ?: "") }
    /**
     * Resolved on each read, so it gives null if the table is not loaded, raceCode is null, or the
     * code has no entry.
     */
    val race: String? get() { return DataRepository.races.value?.get(raceCode)?.name }

    /**
     * Setting null stores an empty string rather than removing the entry, so the getter then
     * returns "" instead of null.
     */
    var genderCode: String? get() = dynamicColumnLists?.find { it.name == "Gender" }?.value
        set(value) { setOrAddDynamicColumn("Gender", value ?: "") }
    val gender : String? get() { return DataRepository.genders.value?.get(genderCode)?.name  }

    var notifySMS: String? get() = dynamicColumnLists?.find { it.name == "NotifySMS" }?.value
        set(value) { setOrAddDynamicColumn("NotifySMS", value ?: "") }
    /**
     * Case-sensitive match on "True"; the dynamic-field flags below expect lowercase "true".
     */
    val isNotifySMS: Boolean get() = notifySMS == "True"


    /* --- Dynamic Field --- */
    var firstName: String? get() = dynamicFieldLists?.find { it.name == "FirstName" }?.value
        set(value) { setOrAddDynamicField("FirstName", value ?: "") }
    var lastName: String? get() = dynamicFieldLists?.find { it.name == "LastName" }?.value
        set(value) { setOrAddDynamicField("LastName", value ?: "") }

    var stateCode : String? get() = dynamicFieldLists?.find { it.name == "State" }?.value
        set(value) { setOrAddDynamicField("State", value ?: "") }
    val state: String? get() { return DataRepository.malaysiaStates.value?.get(stateCode)?.name }

    var verifiedMobile: String? get() = dynamicFieldLists?.find { it.name == "verifiedMobile" }?.value
        set(value) { setOrAddDynamicField("verifiedMobile", value ?: "") }
    val isMobileVerified: Boolean get() = verifiedMobile == "true"

    var notifyPush: String? get() = dynamicFieldLists?.find { it.name == "notifyPush" }?.value
        set(value) { setOrAddDynamicField("notifyPush", value ?: "") }
    val isNotifyPush: Boolean get() = notifyPush == "true"


    /* --- Mailing List --- */
    val isNotifyEmail: Boolean get() = mailingLists?.any { mList -> mList.name == "Bites for The Food Purveyor" } ?: false

    /**
     * Joins the non-null parts with a space: "A" and null gives "A", but an empty firstName with
     * lastName "B" gives " B".
     */
    val displayName: String get() = listOfNotNull(firstName, lastName).joinToString(" ")
    /**
     * The spaces inside the date pattern appear in the output, and a null joinDate leaves just
     * "Member Since: ".
     */
    val memberSinceDate: String get() = "Member Since: ${joinDate?.toString(" dd MMM yyyy ") ?: ""}"


    // Updates the entry with the given key, or appends a new one; a missing list starts out empty.
    private fun setOrAddDynamicColumn(key: String, value: String) {
        // A found entry is changed in place, so the list object stays the same. A new key instead
        // replaces the list with a copy plus the new element, so anyone holding the old list won't
        // see it.
        dynamicColumnLists?.let { list ->
            list.find { it.name == key }?.let { it.value = value }
                    ?: run {
                        dynamicColumnLists = list.toMutableList() + DynamicValue(key, value)
                    }
        }
        ?: run{
            // Recurses once: with the list now non-null, the second call takes the append branch.
            dynamicColumnLists = emptyList()
            setOrAddDynamicColumn(key, value)
        }
    }

    /**
     * Works like setOrAddDynamicColumn but on dynamicFieldLists. Keys match case-sensitively, and
     * with duplicate names only the first entry is updated.
     */
    private fun setOrAddDynamicField(key: String, value: String) {
        dynamicFieldLists?.let { list ->
            list.find { it.name == key }?.let { it.value = value }
                ?: run {
                    dynamicFieldLists = list.toMutableList() + DynamicValue(key, value)
                }
        }
            ?: run{
                dynamicFieldLists = emptyList()
                setOrAddDynamicField(key, value)
            }
    }
}
