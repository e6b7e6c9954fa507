/*
 * Binds to one MainActivity's webSocketController so that get returns the current controller and
 * set replaces it on that activity. The name, the getter descriptor and the owning class are
 * constants used only for reflection.
 */
package com.caldedex.driver.activity

import com.caldedex.driver.extra.WebSocketController
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class LogoutUserWebSocketRef(p: MainActivity) : MutablePropertyReference0(p){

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
     * The cast rejects null and other types by throwing, so the activity's field is left
     * unchanged.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).webSocketController = value as WebSocketController
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

}
