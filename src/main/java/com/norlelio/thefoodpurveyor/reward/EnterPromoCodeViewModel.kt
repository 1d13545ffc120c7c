/*
 * Holds the promo-code form state as LiveData and runs submission as two chained requests:
 * validate the code, then, only on success, redeem it with the returned promotion ID and the
 * current card number. isLoading is raised at the start and cleared on every final branch, either
 * before an error dialog or before the success flag that the screen turns into a dialog.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.thefoodpurveyor.manager_srm.Card
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMRedeemPromoCodeAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMValidatePromoCodeAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class EnterPromoCodeViewModel: ViewModel() {

    val promoCode = MutableLiveData("")
    val isLoading = MutableLiveData(false)
    val isEnableApply = MutableLiveData(false)
    val isSuccessDialog = MutableLiveData(false)

    /**
     * Read through DataRepository on each access, so redemption uses whatever card is stored when
     * the request is built.
     */
    private val card: MutableLiveData<Card?>
        get() = DataRepository.card

    fun checkIsEnableApply() {
        // Only the empty string disables Apply: "A" or " " gives true, and a null value also gives
        // true since null != "".
        isEnableApply.value = promoCode.value != ""
    }

    private fun validatePromoCode(
        callback: (Outcome, String?) -> Unit
    ) {
        // A null code is sent as "", and the promotion ID from validation is passed unchanged to
        // the callback.
        SRMValidatePromoCodeAPI.request( promoCode.value ?: "" ) { outcome, promotionID ->
            callback(outcome, promotionID)
        }
    }

    private fun redeemPromoCode(
        promotionID: String?,
        callback: (Outcome) -> Unit
    ) {
        // Any missing value is sent as "": no card gives an empty cardNo, and a null promotion ID
        // an empty promotionID.
        SRMRedeemPromoCodeAPI.request(
            cardNo = card.value?.cardNo ?: "",
            promoCode = promoCode.value ?: "",
            promotionID = promotionID ?: ""
        ) { outcome ->
            callback(outcome)
        }
    }

    fun onSubmit() {
        // Raised before any request so the screen locks back navigation for the whole chain.
        isLoading.value = true

        validatePromoCode { validateOutcome, promotionID ->

            when(validateOutcome) {
                is Outcome.Success -> {

                    // Redemption is reached only through validation success, so isLoading stays
                    // true across both requests.
                    redeemPromoCode(promotionID) { redeemOutcome ->

                        isLoading.value = false

                        when(redeemOutcome) {
                            is Outcome.Success -> {
                                // Observed by the screen, which then shows the success dialog.
                                isSuccessDialog.value = true
                            }

                            is Outcome.Failure -> {
                                // A failure without a message falls back to "Please try again.".
                                showErrorDialog(
                                    redeemOutcome.title,
                                    redeemOutcome.message ?: "Please try again.",
                                    "OK"
                                )
                            }
                        }
                    }
                }

                is Outcome.Failure -> {
                    // Loading is cleared before the error shows so the form is usable again.
                    isLoading.value = false

                    showErrorDialog(
                        validateOutcome.title,
                        validateOutcome.message ?: "Please try again.",
                        "OK"
                    )
                }
            }
        }
    }
}
