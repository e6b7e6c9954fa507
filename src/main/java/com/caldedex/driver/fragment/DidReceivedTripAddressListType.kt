/*
 * Captures the full generic type List<SendDriverRequestRESP.TripAddress> so Gson can build typed
 * elements.
 */
package com.caldedex.driver.fragment

import com.google.gson.reflect.TypeToken
import com.caldedex.driver.model.SendDriverRequestRESP

class DidReceivedTripAddressListType : TypeToken<List<SendDriverRequestRESP.TripAddress>>()
