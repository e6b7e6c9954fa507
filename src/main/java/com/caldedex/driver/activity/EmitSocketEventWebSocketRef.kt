/*
 * Lets code read or replace the webSocketController of a specific MainActivity through a bound
 * property reference. Each call goes to the activity fixed at construction, and the descriptor and
 * owner describe the property to reflection.
 */
package com.caldedex.driver.activity

import com.caldedex.driver.extra.WebSocketController
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class EmitSocketEventWebSocketRef(p: MainActivity) : MutablePropertyReference0(p){

    override fun get(): Any? {
        return (this.receiver as MainActivity).webSocketController
    }

    override fun getSignature(): String {
        return "getWebSocketController()Lcom/caldedex/driver/extra/WebSocketController;"
    }

    override val name: String get() {
        return "webSocketController"
    }

    /**
     * Passing null, or any object that is not a WebSocketController, makes the cast throw.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).webSocketController = value as WebSocketController
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

}
