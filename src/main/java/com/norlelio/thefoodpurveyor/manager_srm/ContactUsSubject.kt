package com.norlelio.thefoodpurveyor.manager_srm

enum class ContactUsSubject(val value: String){
    REQUEST_PROFILE_UPDATE("Request Profile Update"),
    CANCEL_VOUCHER("Cancel Voucher"),
    BITES_POINT_INQUIRY("Bites Points Inquiry"),
    LOGIN_ISSUE("Log In Issue"),
    OTHERS("Others");

    companion object {

        /**
         * Needs an exact label match; an unknown label makes first throw NoSuchElementException
         * instead of returning null.
         */
        fun from(findValue: String): ContactUsSubject = ContactUsSubject.values().first { it.value == findValue }

        /**
         * Builds the starting message text for a subject label, looked up through from, so an
         * unknown label throws here as well.
         */
        fun prefilledMessage(findValue: String, voucher: Voucher?): String = when(from(findValue)) {
            REQUEST_PROFILE_UPDATE -> "I would like to request an update to my profile.\n\n" +
                    "Choose one detail (name / NRIC / email / D.OB. / mobile number):\n\n" +
                    "Update detail to:\n\n" +
                    "Additional notes (optional):\n\n" +
                    "Thank you"
            // With a voucher, the text names its type (blank when null) and its code; without one,
            // the user is asked to name the voucher.
            CANCEL_VOUCHER -> voucher?.let {
                "I would like to cancel the following voucher please.\n\n" +
                    "Voucher: ${ it.voucherTypeName ?: ""}" + "\n" +
                    "Voucher code: ${ it.voucherNo }\n\n" +
                    "Additional notes (optional):\n\n" +
                    "Thank you."
            } ?: "Please state the name of the voucher you would like to cancel.\n\n" +
                    "Voucher Name:\n\n" +
                    "Additional notes (optional):\n\n" +
                    "Thank you."
            // These three subjects start with no prefilled text.
            BITES_POINT_INQUIRY -> ""
            LOGIN_ISSUE -> ""
            OTHERS -> ""
        }
    }
}
