/*
 * Registers one state machine and two command drivers, both built on the same service object: one
 * driver for terminal commands and one for printing. The cast to OnoPrinterService throws
 * ClassCastException at construction when the service does not implement it; DatecsService
 * implements both. No store listeners are added.
 */
package com.melvavik.ono.common.datecs

import com.melvavik.ono.common.OnoSDKModule
import com.melvavik.ono.common.datecs.service.DatecsServiceProtocol
import com.melvavik.ono.common.datecs.store.DatecsCommandDriver
import com.melvavik.ono.common.datecs.store.DatecsStateMachine
import com.melvavik.ono.common.modules.print.OnoPrinterCommandDriver
import com.melvavik.ono.common.modules.print.OnoPrinterService
import com.melvavik.ono.common.store.CommandDriver
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.store.StoreListener

/**
 * Datecs (NEO) terminals, which also print receipts: the service must be an OnoPrinterService too.
 */
class DatecsModule(datecsService: DatecsServiceProtocol) : OnoSDKModule {
    override val stateMachines: List<StateMachine<out StoreData>> = listOf(DatecsStateMachine)
    override val commandDrivers: List<CommandDriver> = listOf(
        DatecsCommandDriver(datecsService),
        OnoPrinterCommandDriver(datecsService as OnoPrinterService)
    )
    override val storeListeners: List<StoreListener> = listOf()
}
