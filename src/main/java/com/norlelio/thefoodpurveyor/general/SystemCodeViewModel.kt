package com.norlelio.thefoodpurveyor.general

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norlelio.thefoodpurveyor.manager_srm.SystemCode
import com.norlelio.thefoodpurveyor.services.DataRepository

/**
 * Which list a picker shows: 2 race, 3 gender, 4 Malaysian state.
 */
data class SystemCodeArgs(val filter: Int)

class SystemCodeViewModel(val args: SystemCodeArgs) : ViewModel() {

    val systemCodes = MutableLiveData<List<SystemCode>>()

    fun getSystemCodes(filter: Int) {
        val codes = when (filter) {
            2 -> DataRepository.races.value
            3 -> DataRepository.genders.value
            4 -> DataRepository.malaysiaStates.value
            else -> null
        }
        systemCodes.value = codes?.values?.toList() ?: listOf()
    }
}

class SystemCodeFactory(private val args: SystemCodeArgs) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SystemCodeViewModel(args) as T
}
