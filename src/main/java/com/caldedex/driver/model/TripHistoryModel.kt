/*
 * Mutable holder for one past trip: user name, fare price, time and type as strings, plus a
 * boolean fare status.
 */
package com.caldedex.driver.model

class TripHistoryModel {
    var id: Int = 0
    lateinit var userName: String
    lateinit var farePrice: String
    lateinit var fareTime: String
    lateinit var fareType: String
    var fareStatus = false

    /**
     * Leaves every lateinit string unassigned, so reading one before setting it throws.
     */
    constructor()

    constructor(id: Int, userName: String, farePrice: String, fareTime: String, fareType: String, fareStatus: Boolean) {
        this.id = id
        this.userName = userName
        this.farePrice = farePrice
        this.fareTime = fareTime
        this.fareType = fareType
        this.fareStatus = fareStatus
    }
}
