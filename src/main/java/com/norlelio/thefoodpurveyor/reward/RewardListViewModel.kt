/*
 * Supplies the reward list screen with the rewards belonging to one content type id from args,
 * plus that content type, both taken from the repository when the view model is created.
 * getRewards asks the CMS for all rewards and calls back when the request answers.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.norlelio.thefoodpurveyor.manager_cms.Reward
import com.norlelio.thefoodpurveyor.manager_cms.RewardContentType
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.navigation.reward.RewardList
import com.norlelio.thefoodpurveyor.services.DataRepository

class RewardListViewModel(args: RewardList.RewardListArgs?): ViewModel() {
	val rewards get() = DataRepository.rewards
	val rewardContentTypes get() = DataRepository.rewardContentTypes

	val isLoading = MutableLiveData(false)

	/**
	 * Computed once from the current snapshot and not updated by later repository changes. A
	 * reward is kept only if one of its content items has a non-null id equal to the args id. Null
	 * args or a null contentType exclude everything.
	 */
	val filteredRewards: MutableLiveData<List<Reward>?> = MutableLiveData(
		rewards.value?.values?.filter {
			it.contentType?.contentItems?.any { contentItem ->
				contentItem?.id != null && contentItem.id == args?.rewardContentTypeId
			} ?: false
		}
	)
	/**
	 * Null when args, the id or a matching map entry is missing.
	 */
	val rewardContentType: MutableLiveData<RewardContentType?> = MutableLiveData(
		args?.rewardContentTypeId?.let { rewardContentTypes.value?.get(it) }
	)


	fun getRewards(callback: ()->Unit) {
		// The callback gets no data and filteredRewards is not recomputed here.
		CMSGetAllRewardsAPI.request { callback() }
	}
}

class RewardListFactory(args: RewardList.RewardListArgs) : ViewModelProvider.Factory by viewModelFactory({ initializer { RewardListViewModel(args) } })
