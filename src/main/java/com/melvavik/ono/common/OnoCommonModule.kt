/*
 * Assembles the common SDK module by listing shared state machines and building one command driver
 * around each injected service or listener, exposed through the OnoSDKModule properties. The
 * constructor arguments are used only to build those drivers, and no store listeners are
 * contributed.
 */
package com.melvavik.ono.common

import com.melvavik.ono.common.modules.core.CoreCommandDriver
import com.melvavik.ono.common.modules.core.CoreStateMachine
import com.melvavik.ono.common.modules.core.service.CoreApiServiceProtocol
import com.melvavik.ono.common.modules.ono.OnoCommandDriver
import com.melvavik.ono.common.modules.ono.OnoStateMachine
import com.melvavik.ono.common.modules.ono.service.OnoApiServiceProtocol
import com.melvavik.ono.common.modules.persist.PersistenceCommandDriver
import com.melvavik.ono.common.modules.persist.PersistenceServiceProtocol
import com.melvavik.ono.common.modules.persist.PersistenceStateMachine
import com.melvavik.ono.common.modules.print.OnoPrinterStateMachine
import com.melvavik.ono.common.modules.sdk.SdkEventCommandDriver
import com.melvavik.ono.common.modules.sdk.SdkEventListener
import com.melvavik.ono.common.modules.segment.ISegmentService
import com.melvavik.ono.common.modules.segment.SegmentCommandDriver
import com.melvavik.ono.common.modules.terminal.TerminalCommandDriver
import com.melvavik.ono.common.modules.terminal.TerminalListener
import com.melvavik.ono.common.modules.terminal.TerminalStateMachine
import com.melvavik.ono.common.modules.timing.ActivityTimelineStateMachine
import com.melvavik.ono.common.modules.transaction.TransactionCommandDriver
import com.melvavik.ono.common.modules.transaction.TransactionListener
import com.melvavik.ono.common.modules.transaction.TransactionStateMachine
import com.melvavik.ono.common.store.CommandDriver
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.store.StoreListener

/**
 * The seven constructor parameters are plain parameters, not properties, so after construction
 * they are reachable only through the drivers built from them.
 */
class OnoCommonModule(
    onoApiService: OnoApiServiceProtocol,
    coreApiService: CoreApiServiceProtocol,
    segmentService: ISegmentService,
    terminalListener: TerminalListener,
    transactionListener: TransactionListener,
    sdkEventListener: SdkEventListener,
    persistenceService: PersistenceServiceProtocol
) : OnoSDKModule {
    /**
     * These state machines are referenced as objects rather than constructed, so every
     * OnoCommonModule instance lists the same seven instances.
     */
    override val stateMachines: List<StateMachine<out StoreData>> = listOf(
        TerminalStateMachine,
        TransactionStateMachine,
        ActivityTimelineStateMachine,
        OnoStateMachine,
        CoreStateMachine,
        OnoPrinterStateMachine,
        PersistenceStateMachine
    )
    /**
     * Each driver is created per module instance around exactly one constructor argument, so two
     * modules built from the same services hold separate drivers sharing those services.
     */
    override val commandDrivers: List<CommandDriver> = listOf(
        TerminalCommandDriver(terminalListener),
        TransactionCommandDriver(transactionListener),
        OnoCommandDriver(onoApiService),
        CoreCommandDriver(coreApiService),
        SegmentCommandDriver(segmentService),
        PersistenceCommandDriver(persistenceService),
        SdkEventCommandDriver(sdkEventListener)
    )
    /**
     * An empty list rather than null, so code iterating storeListeners sees zero entries for this
     * module.
     */
    override val storeListeners: List<StoreListener> = listOf()
}
