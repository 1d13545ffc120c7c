/*
 * Holds state for a store listing: a list of content-type filters and the outlets matching a
 * chosen type. Both are built from the outlet and content-type maps held in DataRepository.
 * Construction starts a content-type fetch followed by an outlet fetch. The LiveData fields here
 * stay unset until filter() is called, which rebuilds both lists from the repository's current
 * values.
 */
package com.norlelio.thefoodpurveyor.store

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_cms.Outlet
import com.norlelio.thefoodpurveyor.manager_cms.OutletContentType
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllOutletsAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetOutletContentTypesAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository

class StoreListingViewModel : ViewModel(){

    val selectedOutletContentType = MutableLiveData<String>("all")
    val availableContentTypes = MutableLiveData<List<OutletContentType>?>()
    val filteredOutlets = MutableLiveData<List<Outlet>?>(null)

    /**
     * Reads through to the repository on each access, so this model keeps no copy of its own.
     */
    private val outlets : MutableLiveData<Map<String, Outlet>> get() {
        return DataRepository.outlets
    }

    private val outletContentTypes: MutableLiveData<Map<String, OutletContentType>> get() {
        return DataRepository.outletContentTypes
    }

    init {
        getOutlets{

        }
    }

    fun getOutlets(callback: (Outcome) -> Unit) {
        // The outlets request starts only after the content-type request calls back; that first
        // outcome is dropped, and only the outlets outcome reaches callback.
        CMSGetOutletContentTypesAPI.request {
            CMSGetAllOutletsAPI.request {
                callback(it)
            }
        }
    }

    private val staticAllFilter = OutletContentType("all", "All", "1")

    fun filter(selectedContentTypeId: String) {

        val contentTypes = outletContentTypes.value?.values?.toMutableList()

        // The synthetic "all" entry always comes first, followed by the repository's content types
        // in map order.
        val availableFilters = mutableListOf(staticAllFilter)
        contentTypes?.let {
            it.forEach {
                availableFilters.add(it)
            }
        }

        this.availableContentTypes.value = availableFilters

        val outlets = outlets.value?.values?.toMutableList()

        // "all" matches staticAllFilter's id and passes every outlet through; any other id keeps
        // only outlets whose getContentTypeId() equals it. A null outlet map yields null either
        // way.
        this.filteredOutlets.value = if (selectedContentTypeId == "all") {
            outlets
        } else {
            outlets?.filter {
                it.getContentTypeId() == selectedContentTypeId
            }
        }

    }
}
