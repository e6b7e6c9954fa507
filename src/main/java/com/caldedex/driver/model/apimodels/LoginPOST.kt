/*
 * Login and device fields; each must be assigned before being read.
 */
package com.caldedex.driver.model.apimodels

class LoginPOST {
    lateinit var user: String
    lateinit var password: String
    lateinit var deviceId: String
    lateinit var deviceType: String
    lateinit var socketId: String
}
