/*
 * Backs the reward details screen. It resolves the reward from the repository by the id in args,
 * redeems it, and drives the loading flag and three dialogs through LiveData. onSubmitRedeem
 * closes the confirm dialog, shows loading and calls the redeem API; success opens the success
 * dialog. checkPushOptinEligibility then closes that dialog and may open the push opt-in dialog,
 * whose OK and Maybe Later handlers update the member profile or the reminder schedule.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.norlelio.thefoodpurveyor.manager_cms.Reward
import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMRedeemRewardAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMUpdateProfileAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.reward.RewardDetails
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.MarketingReminderSchedule
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class RewardDetailsViewModel(args: RewardDetails.RewardDetailsArgs?): ViewModel() {

	private val rewards get() = DataRepository.rewards
	/**
	 * Re-resolves the reward whenever the repository's reward map changes. It is null when the
	 * map, the args or a matching entry is missing.
	 */
	val reward: LiveData<Reward?> = rewards.map { it?.get(args?.rewardId) }
	fun isLoggedIn() = DataRepository.isLoggedIn
	private val member get() = DataRepository.member

	private val isLoading = MutableLiveData(false)
	private val isConfirmRedeemDialog = MutableLiveData(false)
	private val isSuccessRedeemDialog = MutableLiveData(false)
	private val isPushOptinDialog = MutableLiveData(false)

	fun isLoading() = isLoading
	fun isConfirmRedeemDialog() = isConfirmRedeemDialog
	fun isSuccessRedeemDialog() = isSuccessRedeemDialog
	fun isPushOptinDialog() = isPushOptinDialog
	val pushOptinTitle = MutableLiveData("")
	val pushOptinMessage = MutableLiveData("")
	private val pushSchedule = MarketingReminderSchedule(MarketingReminderSchedule.Channel.PUSH)


	private fun redeemReward(callback: (outcome: Outcome)->Unit) {
		// An empty voucher code is sent when the reward has not resolved. The outcome is passed on
		// unchanged.
		SRMRedeemRewardAPI.request(reward.value?.voucherTypeCode ?: "") {
			callback(it)
		}
	}



	/**
	 * The confirm dialog is closed and loading shown before the request, so the user cannot submit
	 * twice while it runs.
	 */
	fun onSubmitRedeem() {
		isLoading.value = true
		isConfirmRedeemDialog.value = false

		redeemReward {
			// Loading is cleared for every outcome. Outcomes that are neither Success nor Failure
			// change nothing else.
			isLoading.value = false
			if (it is Outcome.Success) {
				isSuccessRedeemDialog.value = true
			} else if (it is Outcome.Failure) {
				showErrorDialog(it.title, it.message, "OK")
			}
		}
	}

	fun checkPushOptinEligibility() {
		isSuccessRedeemDialog.value = false
		// The success dialog closes in every case. The opt-in only appears for a known member who
		// is not already push-subscribed and whose schedule allows it.
		val currentMember = member.value ?: return
		if (currentMember.isNotifyPush || !pushSchedule.shouldShow()) return

		// Picks one of the two title and message pairs for the dialog text.
		val (title, message) = MarketingReminderSchedule.randomVariant(
			"Stay Updated, Stay Rewarded!" to
				"You're missing on all rewards & privileges offer!\nSubscribe for updates now.",
			"Shhh...Secrets for Subscribers Only!" to
				"Don't miss the secret offers.\nStay Updated, Stay Rewarded!",
		)
		pushOptinTitle.value = title
		pushOptinMessage.value = message
		isPushOptinDialog.value = true
	}

	fun onPushOptinOk() {
		isPushOptinDialog.value = false
		val current = member.value ?: return
		// Builds a new Member from the current one's fields, so notifyPush is set on the copy
		// rather than on the repository's object.
		val updated = Member(
			id = current.id,
			name = current.name,
			email = current.email,
			token = current.token,
			mobileNo = current.mobileNo,
			tier = current.tier,
			memberType = current.memberType,
			dob = current.dob,
			joinDate = current.joinDate,
			nric = current.nric,
			nationality = current.nationality,
			dynamicColumnLists = current.dynamicColumnLists,
			dynamicFieldLists = current.dynamicFieldLists,
			mailingLists = current.mailingLists,
		)
		updated.notifyPush = "true"
		// The update result is ignored, and the schedule is cleared whether or not it succeeds.
		SRMUpdateProfileAPI.request(updated) { }
		pushSchedule.clear()
	}

	fun onPushOptinMaybeLater() {
		isPushOptinDialog.value = false
		// Records the dismissal so later shouldShow checks can take it into account.
		pushSchedule.recordDismissal()
	}

}

class RewardDetailsFactory(args: RewardDetails.RewardDetailsArgs) : ViewModelProvider.Factory by viewModelFactory({ initializer { RewardDetailsViewModel(args) } })
