/*
 * Captures ArrayList<TripAvailableRESP.Trip> as a full generic type so Gson can deserialize typed
 * trip lists.
 */
package com.caldedex.driver.fragment

import com.google.gson.reflect.TypeToken
import com.caldedex.driver.model.apimodels.TripAvailableRESP
import java.util.ArrayList

class DidReceivedTripListType : TypeToken<ArrayList<TripAvailableRESP.Trip>>()
