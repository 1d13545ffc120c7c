package com.norlelio.thefoodpurveyor.store

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.thefoodpurveyor.manager_cms.Outlet
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllOutletsAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository

class StoreSearchViewModel : ViewModel() {

    val outlets: MutableLiveData<Map<String, Outlet>>
        get() = DataRepository.outlets

    /**
     * Null until the first keyword is entered.
     */
    val filteredOutlets = MutableLiveData<List<Outlet>>(null)

    val searchKeyword = MutableLiveData("")

    fun getOutlets(callback: (response: Outcome) -> Unit) {
        CMSGetAllOutletsAPI.request { callback(it) }
    }

    fun onKeywordEntered(keyword: String, shops: List<Outlet>) {
        searchKeyword.value = keyword

        // Split into words and drop trailing empty entries
        val keywords = keyword.trim().lowercase().split(Regex(" ")).run {
            // "Ice  Cream" gives ["ice", "", "cream"]. Only trailing empty entries are removed.
            for (kw in this.withIndex().reversed()) {
                if (kw.value.isNotEmpty()) return@run this.toList().slice(0..kw.index).run {
                    return@run this
                }
            }
            listOf<String>()
        }

        // Blank input such as "   " is not empty here but yields no keywords, so every shop stays.
        if (keyword.isEmpty()) {
            filteredOutlets.value = shops
        } else {
            // Each keyword narrows the matches of the keywords before it, so a shop must match all.
            var matches = shops
            keywords.forEach { kw ->
                val list = mutableListOf<Outlet>()
                matches.forEach { outlet ->
                    if (outlet.getKeywords().contains(kw)) {
                        list.add(outlet)
                    }
                }
                matches = list
            }
            filteredOutlets.value = matches
        }
    }
}
