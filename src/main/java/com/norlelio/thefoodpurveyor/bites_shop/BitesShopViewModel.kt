package com.norlelio.thefoodpurveyor.bites_shop

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.services.DataRepository

/**
 * Hands out the repository's own LiveData instead of a copy, so any write here reaches every other
 * observer.
 */
class BitesShopViewModel : ViewModel() {
    // Observe bites shop image URL from the DataRepository
    val bitesShopImage: MutableLiveData<String> = DataRepository.bitesShopImageUrl
}
