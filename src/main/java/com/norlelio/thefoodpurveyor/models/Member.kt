/*
 * Exposes a member record read from JSON by Moshi and adds typed views over its loose string data.
 * Gender, names and the push and SMS flags live as name–value pairs in the two dynamic lists. They
 * are read by the first matching name and written through set-or-add helpers, which edit a match
 * in place or append a new pair. Display values are derived from the date of birth, mobile number
 * and gender.
 */
package com.norlelio.thefoodpurveyor.models

import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.formatNumberRFC3966
import com.norlelio.thefoodpurveyor.tools.networkCountryIso
import com.norlelio.thefoodpurveyor.tools.phoneNumber
import com.norlelio.thefoodpurveyor.tools.toString
import com.squareup.moshi.Json

import java.util.Calendar
import java.util.Date

/**
 * Member model
 */
data class Member (
    @Json(name = "MemberID")                var memberID: String,
    @Json(name = "Name")                    var name: String,
    @Json(name = "Email")                   var email: String,
    @Json(name = "MobileNo")                var mobileNo: String,
    @Json(name = "Gender")                  var genderCode: String,
    @Json(name = "Nationality")             var nationalityCode: String,
    @Json(name = "Country")                 var countryCode: String,
    @Json(name = "PostalCode")              var postalCode: String,
    @Json(name = "Block")                   var block: String,
    @Json(name = "Level")                   var level: String,
    @Json(name = "Unit")                    var unit: String,
    @Json(name = "Street")                  var street: String,
    @Json(name = "Building")                var building: String,
    @Json(name = "DOB")                     var dob: Date?,
    @Json(name = "MailingLists")            var mailingList: List<Mailing>? = null,
    @Json(name = "DynamicColumnLists")      var dynamicColumnList: List<DynamicValue>? = null,
    @Json(name = "DynamicFieldLists")       var dynamicFieldList: List<DynamicValue>? = null
) {

    /**
     * Recomputed on each read as dob plus 30 minutes, leaving dob itself unchanged; for example
     * 23:45 on 1 March reads as 00:15 on 2 March.
     */
    val dobUpdated: Date?
        get() = dob?.let {
            val calendar = Calendar.getInstance()
            calendar.time = it
            calendar.add(Calendar.MINUTE, 30)
            calendar.time
        }

    /**
     * These initialisers run once at construction, so later changes to dob, mobileNo or gender are
     * not reflected here; a null dob shows as "---".
     */
    val formattedDobUpdated: String = dobUpdated?.toString("d MMM yyyy") ?: "---"
    val displayPhoneNumber: String? = mobileNo.phoneNumber(networkCountryIso)?.formatNumberRFC3966()
    /**
     * Null when the repository value is not loaded or has no entry for the gender column.
     */
    var genderText: String? = (DataRepository.genders.value?.get(gender))?.name

    var gender: String?
        get() = getDynamicColumn("Gender")
        set(value) {
            // A null value is stored as an empty string, as the name fields do.
            setOrAddDynamicColumn("Gender", value ?: "")
        }

    var firstName: String?
        get() = getDynamicField("FirstName")
        set(value) {
            setOrAddDynamicField("FirstName", value ?: "")
        }

    var lastName: String?
        get() = getDynamicField("LastName")
        set(value) {
            setOrAddDynamicField("LastName", value ?: "")
        }

    /**
     * True only when the list holds an entry equal to Mailing("thefoodpurveyor"). The setter
     * replaces the whole list with one entry, so other mailings are dropped, and false leaves an
     * entry with an empty name.
     */
    var isMailingEnabled: Boolean
        get() = mailingList?.let { mailingList?.contains(Mailing("thefoodpurveyor")) } ?: false
        set(value) {
            mailingList = listOf(Mailing(if (value) "thefoodpurveyor" else ""))
        }

    /**
     * Reading accepts "True" or "1" as enabled, while writing stores "1" or "0".
     */
    var isPushEnabled: Boolean
        get() = getDynamicColumn("NotifyPost")?.let { it == "True" || it == "1" } ?: false
        set(value) = setOrAddDynamicColumn("NotifyPost", if (value) "1" else "0")

    var isSMSEnabled: Boolean
        get() = getDynamicColumn("NotifySMS")?.let { it == "True" || it == "1" } ?: false
        set(value) {
            setOrAddDynamicColumn("NotifySMS", if (value) "1" else "0")
        }

    /**
     * With duplicate names the first match wins, both here and in the setters.
     */
    private fun getDynamicField(name: String): String? = dynamicFieldList?.firstOrNull { it.name == name }?.value

    private fun getDynamicColumn(name: String): String? = dynamicColumnList?.firstOrNull { it.name == name }?.value

    /**
     * A match is updated in place; otherwise a copy of the list with the new pair appended
     * replaces it.
     */
    private fun setOrAddDynamicColumn(name: String, value: String) {
        dynamicColumnList?.let {
            val column = it.firstOrNull { column -> column.name == name }
            if (column != null) {
                column.value = value
            }
            else {
                dynamicColumnList = it.toMutableList().apply { add(DynamicValue(name, value)) }
            }

        } ?: run {
            // Starting an empty list makes the recursive call take the append branch, so it
            // recurses only once.
            dynamicColumnList = listOf<DynamicValue>()
            setOrAddDynamicColumn(name, value)
        }
    }

    /**
     * Works like setOrAddDynamicColumn, but on the field list used by the name properties.
     */
    private fun setOrAddDynamicField(name: String, value: String) {
        dynamicFieldList?.let {
            val field = it.firstOrNull { field -> field.name == name }
            if (field != null) {
                field.value = value
            }
            else {
                dynamicFieldList = it.toMutableList().apply { add(DynamicValue(name, value)) }
            }

        } ?: run {
            dynamicFieldList = listOf<DynamicValue>()
            setOrAddDynamicField(name, value)
        }
    }
}
