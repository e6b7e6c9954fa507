/*
 * Exposes the webSocketController field of one Home instance as a bound, mutable property
 * reference; get returns the current controller and set replaces it, both through the Home passed
 * to the constructor.
 */
package com.caldedex.driver.fragment

import com.caldedex.driver.extra.WebSocketController
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class EmitSocketEventWebSocketRef(homeFragment:Home) : MutablePropertyReference0(homeFragment) {

    override fun get():Any? {
        return (this.receiver as Home).webSocketController
    }

    /**
     * A null value clears the controller; a value of another type throws ClassCastException.
     */
    override fun set(value:Any?) {
        (this.receiver as Home).webSocketController = value as WebSocketController?
    }

    override val name:String
        get() = "webSocketController"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Home::class.java)
    }

    /**
     * Descriptor names the getter and its WebSocketController return type, matching name.
     */
    override fun getSignature():String {
        return "getWebSocketController()Lcom/caldedex/driver/extra/WebSocketController;"
    }
}
