/*
 * Persists the app's login state, tokens, contact and card details, and subscribe-prompt counters
 * in one private Android SharedPreferences file, exposing each as a property. Each getter reads
 * the file, and each setter writes through an editor finished with apply(). apply() updates the
 * in-memory values at once and writes to disk in the background, so a read right after a set
 * already sees the new value. Setters differ on null: some remove the key, some store false or 0,
 * and some ignore the assignment. clear() wipes every key together.
 */
package com.norlelio.thefoodpurveyor.services

import android.content.Context
import com.norlelio.thefoodpurveyor.App
import java.util.Date

object SharedPreferences {

    /**
     * These strings are what gets persisted, so renaming a key leaves values saved under the old
     * name unreachable.
     */
    private val PREFS_NAME = "com.norlelio.pavilion"
    private val USER_LOGIN_STATUS = "user.login.status"
    private val USER_TOKEN = "user.token"
    private val PUSH_TOKEN = "push.token"
    private val CMS_TOKEN = "cms.token"
    private val USER_MEMBERSHIP = "user.membership"
    private val EMAIL = "email"
    private val MOBILE_NO = "mobile.no"
    private val CARD_NO = "card.no"
    private val USER_MESSAGES = "user.messages"
    private val CC_FIRST_6_DIGIT = "credit.first.6.digit"
    private val CC_LAST_4_DIGIT = "credit.last.4.digit"
    private val DATA_DATE = "data.date"
    private val IS_TERMS_VIEWED = "is.terms.viewed"
    private val OTP_LAST_REQUEST_TIME = "lastRequestOTPTimestamp"

    /**
     * The push and email prompt counters share the same file, so clear() resets them along with
     * the session data.
     */
    private val PUSH_SUBSCRIBE_DISMISS_COUNT = "com_norlelio_push_subscribe_dismiss_count"
    private val PUSH_SUBSCRIBE_LAUNCH_COUNT = "com_norlelio_push_subscribe_launch_count"
    private val PUSH_SUBSCRIBE_LAST_DISMISS_DATE = "com_norlelio_push_subscribe_last_dismiss_date"

    private val EMAIL_SUBSCRIBE_DISMISS_COUNT = "com_norlelio_email_subscribe_dismiss_count"
    private val EMAIL_SUBSCRIBE_LAUNCH_COUNT = "com_norlelio_email_subscribe_launch_count"
    private val EMAIL_SUBSCRIBE_LAST_DISMISS_DATE = "com_norlelio_email_subscribe_last_dismiss_date"

    /**
     * Opened on first access to this object, so App.context must already return a context by
     * then.
     */
    private val sharedPreferences = App.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var isLoggedIn: Boolean?
        get() {
            // An unset key reads as false, so this getter never returns null despite the nullable
            // type.
            return sharedPreferences.getBoolean(USER_LOGIN_STATUS, false)
        }
        set(status) {
            sharedPreferences.edit()?.let {
                // A null assignment is stored as false rather than removing the key.
                it.putBoolean(USER_LOGIN_STATUS, if (status != null) status else false)
                it.apply()
            }
        }

    var token: String?
        get() = sharedPreferences.getString(USER_TOKEN, null)
        set(token) {
            sharedPreferences.edit()?.let {
                // Assigning null removes the key, so the getter falls back to its null default.
                it.putString(USER_TOKEN, token)
                it.apply()
            }
        }

    var pushToken: String?
        get() = sharedPreferences.getString(PUSH_TOKEN, null)
        set(token) {
            sharedPreferences.edit()?.let {
                it.putString(PUSH_TOKEN, token)
                it.apply()
            }
        }

    var cmsToken: String?
        get() = sharedPreferences.getString(CMS_TOKEN, null)
        set(token) {
            sharedPreferences.edit()?.let {
                it.putString(CMS_TOKEN, token)
                it.apply()
            }
        }

    var memberId: String?
        get() = sharedPreferences.getString(USER_MEMBERSHIP, null)
        set(memberId) {
            sharedPreferences.edit()?.let {
                it.putString(USER_MEMBERSHIP, memberId)
                it.apply()
            }
        }

    var email: String?
        get() = sharedPreferences?.getString(EMAIL, null)
        set(email) {
            // Only non-null values are written; assigning null keeps the stored value, and only
            // clear() removes it.
            email?.let {
                sharedPreferences?.edit()?.let {
                    it.putString(EMAIL, email)
                    it.apply()
                }
            }
        }

    var mobileNo: String?
        get() = sharedPreferences?.getString(MOBILE_NO, null)
        set(mobileNo) {
            mobileNo?.let {
                sharedPreferences?.edit()?.let {
                    it.putString(MOBILE_NO, mobileNo)
                    it.apply()
                }
            }
        }

    var cardNo: String?
        get() = sharedPreferences?.getString(CARD_NO, null)
        set(cardNo) {
            cardNo?.let {
                sharedPreferences?.edit()?.let {
                    it.putString(CARD_NO, cardNo)
                    it.apply()
                }
            }
        }

    var messageIds: Set<String>?
        get() = sharedPreferences?.getStringSet(USER_MESSAGES, setOf())
        set(ids) {
            sharedPreferences?.edit()?.let {
                // Passing null removes the key, so the next read returns the empty-set default
                // again.
                it.putStringSet(USER_MESSAGES, ids)
                it.apply()
            }
        }

    var first6digit: String?
        get() = sharedPreferences.getString(CC_FIRST_6_DIGIT, "")
        set(first6Digit) {
            sharedPreferences.edit()?.let {
                it.putString(CC_FIRST_6_DIGIT, first6Digit)
                it.apply()
            }
        }

    var last4digit: String?
        get() = sharedPreferences.getString(CC_LAST_4_DIGIT, "")
        set(last4Digit) {
            sharedPreferences.edit()?.let {
                it.putString(CC_LAST_4_DIGIT, last4Digit)
                it.apply()
            }
        }

    var dataDate: Date?
        get() {
            // A stored 0 and an absent key both mean no date, so a Date at the epoch, whose time
            // is 0, reads back as null.
            if (sharedPreferences.getLong(DATA_DATE, 0) == 0L ) {
                return null;
            }
            return sharedPreferences?.getLong(DATA_DATE, 0)?.let {
                Date(it)
            }
        }
        set(date) {
            // A null date is ignored rather than clearing the stored value.
            date?.let {
                sharedPreferences?.edit()?.let {
                    it.putLong(DATA_DATE, date.time)
                    it.apply()
                }
            }
        }

    var isTermsViewed: Boolean?
        get() {
            return sharedPreferences.getBoolean(IS_TERMS_VIEWED, false)
        }
        set(status) {
            sharedPreferences.edit()?.let {
                it.putBoolean(IS_TERMS_VIEWED, if (status != null) status else false)
                it.apply()
            }
        }

    var lastRequestOTPTimestamp: Long?
        get() {
            // An unset key reads as 0.
            return sharedPreferences.getLong(OTP_LAST_REQUEST_TIME, 0)
        }
        set(lastTimestamp) {
            sharedPreferences.edit()?.let {
                // A null assignment stores 0, which makes it indistinguishable from never having
                // been set.
                it.putLong(OTP_LAST_REQUEST_TIME, lastTimestamp ?: 0L);
                it.apply()
            }
        }

    /**
     * An unset counter reads as 0; incrementing takes a get followed by a set, and the pair is not
     * atomic.
     */
    var pushSubscribeDismissCount: Int
        get() = sharedPreferences.getInt(PUSH_SUBSCRIBE_DISMISS_COUNT, 0)
        set(count) {
            sharedPreferences.edit()?.let {
                it.putInt(PUSH_SUBSCRIBE_DISMISS_COUNT, count)
                it.apply()
            }
        }

    var pushSubscribeLaunchCount: Int
        get() = sharedPreferences.getInt(PUSH_SUBSCRIBE_LAUNCH_COUNT, 0)
        set(count) {
            sharedPreferences.edit()?.let {
                it.putInt(PUSH_SUBSCRIBE_LAUNCH_COUNT, count)
                it.apply()
            }
        }

    /**
     * Holds whatever Long the caller assigns, and an unset key reads as 0.
     */
    var pushSubscribeLastDismissDate: Long
        get() = sharedPreferences.getLong(PUSH_SUBSCRIBE_LAST_DISMISS_DATE, 0L)
        set(date) {
            sharedPreferences.edit()?.let {
                it.putLong(PUSH_SUBSCRIBE_LAST_DISMISS_DATE, date)
                it.apply()
            }
        }

    var emailSubscribeDismissCount: Int
        get() = sharedPreferences.getInt(EMAIL_SUBSCRIBE_DISMISS_COUNT, 0)
        set(count) {
            sharedPreferences.edit()?.let {
                it.putInt(EMAIL_SUBSCRIBE_DISMISS_COUNT, count)
                it.apply()
            }
        }

    var emailSubscribeLaunchCount: Int
        get() = sharedPreferences.getInt(EMAIL_SUBSCRIBE_LAUNCH_COUNT, 0)
        set(count) {
            sharedPreferences.edit()?.let {
                it.putInt(EMAIL_SUBSCRIBE_LAUNCH_COUNT, count)
                it.apply()
            }
        }

    var emailSubscribeLastDismissDate: Long
        get() = sharedPreferences.getLong(EMAIL_SUBSCRIBE_LAST_DISMISS_DATE, 0L)
        set(date) {
            sharedPreferences.edit()?.let {
                it.putLong(EMAIL_SUBSCRIBE_LAST_DISMISS_DATE, date)
                it.apply()
            }
        }

    /**
     * Removes every key in this file at once, including tokens, login state, the terms flag and
     * both prompt counters.
     */
    fun clear() {
        sharedPreferences.edit()?.let {
            it.clear()
            it.apply()
        }
    }
}
