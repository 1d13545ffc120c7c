/*
 * Models one voucher read by Moshi from capitalised JSON keys. The usage date and outlet name are
 * nullable, as are the validity dates. The kind property sits outside the constructor and starts
 * null.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json
import java.util.Date

data class CollectedVoucher(@Json(name = "VoucherNo") var id: String,
                            @Json(name = "VoucherTypeCode") var code: String,
                            @Json(name = "VoucherTypeName") var name: String,
                            @Json(name = "VoucherTypeDescription") var description: String,
                            @Json(name = "Remarks") var remarks: String,
                            @Json(name = "ValidFrom") var validFrom: Date?,
                            @Json(name = "ValidTo") var validTo: Date?,
                            @Json(name = "VoucherUsedOn") var voucherUsedOn: Date?,
                            @Json(name = "RedeemedOutletName") var redeemedOutletName: String?,
                            @Json(name = "Ref1") var ref1: String,
                            @Json(name = "Ref7") var ref7: String) {

    /**
     * Until kind is set to exactly "Active", isActive stays false; the comparison is
     * case-sensitive.
     */
    var kind: String? = null
    val isActive : Boolean
        get() = kind == "Active"

    /**
     * Keeps the text after the last pipe, so "a|b|c" gives "c". With no pipe, all of ref7 comes
     * back.
     */
    val imageLink: String
        get() = ref7.substringAfterLast("|")
}
