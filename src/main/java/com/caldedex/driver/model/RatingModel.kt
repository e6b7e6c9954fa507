/*
 * Mutable holder for one rating entry: user profile, message, time text and an integer rating.
 */
package com.caldedex.driver.model

class RatingModel {
    var id: Int = 0
    lateinit var type: String
    lateinit var userProfile: String
    lateinit var message: String
    lateinit var time: String
    var rating = 0

    constructor()

    /**
     * Stores notificationMsg as message and does not set type, which stays uninitialized.
     */
    constructor(id: Int, userProfile: String, notificationMsg: String, time: String, rating: Int) {
        this.id = id
        this.userProfile = userProfile
        this.message = notificationMsg
        this.time = time
        this.rating = rating
    }
}
