/*
 * Gives a picker the system codes for one list, read from DataRepository into LiveData;
 * SystemCodeFactory builds the view model with its arguments.
 */
package com.norlelio.thefoodpurveyor.general

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.norlelio.thefoodpurveyor.manager_srm.SystemCode
import com.norlelio.thefoodpurveyor.services.DataRepository

/**
 * Which list a picker shows: 2 race, 3 gender, 4 Malaysian state.
 */
data class SystemCodeArgs(val filter: Int)

class SystemCodeViewModel(val args: SystemCodeArgs) : ViewModel() {

    val systemCodes = MutableLiveData<List<SystemCode>>()

    /**
     * Reads the repository map at call time; a filter other than 2, 3 or 4, or a map not yet
     * loaded, gives an empty list, e.g. filter 5 yields listOf().
     */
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

class SystemCodeFactory(args: SystemCodeArgs) : ViewModelProvider.Factory by viewModelFactory({ initializer { SystemCodeViewModel(args) } })
