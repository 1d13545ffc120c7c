/*
 * Builds a signed link to the rewards page for the current member and exposes it as LiveData.
 * getUrl asks the token API for a signature over the member id and a timestamp, then publishes the
 * link if the request succeeds.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_gamification.api.GamificationGetTokenAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.showErrorDialog
import java.util.Calendar

class BitesAllStarViewModel: ViewModel() {

    /**
     * Read through DataRepository on every access, so the callback uses the member id current at
     * that time.
     */
    private val memberId: MutableLiveData<String?>
        get() = DataRepository.memberId

    val url = MutableLiveData("")

    // Requests a signature for the member and builds the signed rewards page link
    fun getUrl() {
        // Seconds since the epoch as text, so 1,700,000,000,123 ms gives "1700000000". The same
        // value goes into both the request and the link.
        val timestamp = (Calendar.getInstance().timeInMillis / 1000).toInt().toString()
        GamificationGetTokenAPI.request(
            memberId.value ?: "",
            timestamp
        ) { token, outcome ->
            // A failed request shows its error and loads no page.
            if (outcome is Outcome.Failure) {
                showErrorDialog(title = outcome.title, message = outcome.message)
                return@request
            }
            url.value = "https://rewards-page.example/?member=${memberId.value ?: ""}&timestamp=${timestamp}&signature=${token}"
        }
    }

}
