package com.norlelio.thefoodpurveyor.event

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.norlelio.thefoodpurveyor.manager_cms.Event
import com.norlelio.thefoodpurveyor.manager_cms.EventContentType
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllEventsAPI
import com.norlelio.thefoodpurveyor.navigation.home.EventListing
import com.norlelio.thefoodpurveyor.services.DataRepository

/**
 * Both filteredEvents and eventContentType follow the repository, so loaded or refreshed events
 * reach the screen. An event matches when any contentTypeId entry equals the args id; a null list
 * never matches.
 */
class EventListViewModel(args: EventListing.EventListingArgs?) : ViewModel() {

    // Indicates whether events are currently loading
    val isLoading: MutableLiveData<Boolean> =  MutableLiveData(false)

    // Full list of all events from the repository, mapped by eventId
    val events: MutableLiveData<Map<String, Event>>
        get() = DataRepository.events

    // Mapping of contentTypeId to EventContentType metadata
    val eventContentTypes: MutableLiveData<Map<String, EventContentType>>
        get() = DataRepository.eventContentTypes

    // List of events filtered by event content type (based on navigation args)
    val filteredEvents = events.map { eventMap -> eventMap?.values?.filter { event ->
        event.contentTypeId?.any{ contentType -> contentType.id == args?.eventContentTypeId } == true
    } }

    // Currently selected content type for this view instance
    val eventContentType = eventContentTypes.map { it?.get(args?.eventContentTypeId) }

    // Fetches all events from CMS and invokes callback when the request completes
    fun getEvents(callback: () -> Unit) {
        // The callback gets no arguments, and isLoading is not changed here.
        CMSGetAllEventsAPI.request {
            callback.invoke()
        }
    }
}

class EventListFactory(args: EventListing.EventListingArgs?) : ViewModelProvider.Factory by viewModelFactory({ initializer { EventListViewModel(args) } })
