/*
 * Runs a contact-us form: it holds the comment and subject as LiveData, decides when submit is
 * allowed and sends two emails in sequence. Member, card and wallet vouchers are read through
 * getters from the shared DataRepository LiveData. When navigation args carry a subject, init
 * prefills the subject and message and locks the subject. On submit, feedback goes to the service
 * side first, and the member thank-you is sent only after that succeeds; isLoading stays true
 * until the chain ends.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.norlelio.thefoodpurveyor.manager_srm.Card
import com.norlelio.thefoodpurveyor.manager_srm.ContactUsSubject
import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.Voucher
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendEmailAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.account.ContactUsPrefilled
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class ContactUsViewModel(args: ContactUsPrefilled.ContactUsPrefilledArgs?) : ViewModel() {
    /**
     * These getters read DataRepository on every access, so the view model always sees its current
     * LiveData objects.
     */
    val member: MutableLiveData<Member?> get() = DataRepository.member
    val card: MutableLiveData<Card?> get() = DataRepository.card
    private val walletVouchers: MutableLiveData<Map<String, Voucher>> get() = DataRepository.walletVouchers

    val comment = MutableLiveData("")
    val selectedSubject = MutableLiveData<ContactUsSubject>()
    val lockSubject = MutableLiveData(false)
    val isLoading = MutableLiveData(false)
    val isEnableSubmit = MutableLiveData(false)
    val isSuccessDialog = MutableLiveData(false)

    init {
        if (args != null && args.subject.isNotEmpty()) {
            selectedSubject.value = ContactUsSubject.from(args.subject)
            // The voucher is null when voucherId is not in the wallet map or the map has no value
            // yet; prefilledMessage then receives null.
            val voucher = walletVouchers.value?.get(args.voucherId)
            comment.value = ContactUsSubject.prefilledMessage(args.subject, voucher)
            lockSubject.value = true
            // Submit is enabled here directly, without going through checkEnableSubmit.
            isEnableSubmit.value = true
        }
    }

    /**
     * An empty comment or a missing subject disables submit; for example, a subject with comment
     * "" gives false.
     */
    fun checkEnableSubmit() {
        val comment = comment.value
        isEnableSubmit.value = selectedSubject.value != null && comment != null && comment.isNotEmpty()
    }

    private fun sendFeedbackToCSO(callback: (Outcome) -> Unit) {
        // Missing card or member fields are sent as empty strings, and newlines in the comment
        // become <br> tags.
        SRMSendEmailAPI.sendFeedbackToCSO(
            card.value?.cardNo ?: "",
            member.value?.name ?: "",
            member.value?.id ?: "",
            member.value?.email ?: "",
            member.value?.mobileNo ?: "",
            comment.value?.replace("\n", "<br>") ?: "",
            selectedSubject.value?.value ?: ""
        ) { outcome ->
            callback(outcome)
        }
    }

    private fun sendThankYouFeedbackToMember(callback: (Outcome) -> Unit) {
        SRMSendEmailAPI.sendFeedbackToMember(
            card.value?.cardNo ?: "",
            member.value?.name ?: "",
            member.value?.email ?: ""
        ) { outcome ->
            callback(outcome)
        }
    }

    fun onSubmitForm() {
        isLoading.value = true

        sendFeedbackToCSO { outcome ->
            when (outcome) {
                is Outcome.Success -> {
                    // If this second call fails, the first email has already gone out but the
                    // error dialog is still shown.
                    sendThankYouFeedbackToMember { outcome ->
                        isLoading.value = false
                        when (outcome) {
                            is Outcome.Success -> {
                                isSuccessDialog.value = true
                            }
                            is Outcome.Failure -> {
                                showErrorDialog(outcome.title, outcome.message)
                            }
                        }
                    }
                }
                is Outcome.Failure -> {
                    // Loading is cleared on this path and inside the nested callback, so every
                    // outcome ends it.
                    isLoading.value = false
                    showErrorDialog(outcome.title, outcome.message)
                }
            }
        }
    }
}

class ContactUsFactory(args: ContactUsPrefilled.ContactUsPrefilledArgs?) : ViewModelProvider.Factory by viewModelFactory({ initializer { ContactUsViewModel(args) } })
