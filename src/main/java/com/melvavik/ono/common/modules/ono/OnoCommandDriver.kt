/*
 * Translates Ono commands into calls on the Ono API service. The driver keeps no state besides the
 * injected service. Each handled command maps to exactly one service method, with its fields
 * passed by name and sometimes renamed, such as switchTransactionId to transactionId. Commands
 * outside the listed OnoCommands types match no branch and are ignored.
 */
package com.melvavik.ono.common.modules.ono

import com.melvavik.ono.common.api.bodies.OnoLoginBody
import com.melvavik.ono.common.modules.ono.OnoCommands.*
import com.melvavik.ono.common.modules.ono.service.OnoApiServiceProtocol
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

/**
 * All work is delegated to onoApiService, so any change in request behavior belongs in that
 * implementation, not here.
 */
class OnoCommandDriver(private val onoApiService: OnoApiServiceProtocol) : CommandDriver() {
	/**
	 * Receives any Command, so the when below is a statement and need not be exhaustive: an
	 * unmatched command, such as one from LoggingCommands, does nothing.
	 */
	override fun receiveCommand(command: Command) {
		// Some branches fix or reroute values. ProcessRkiServerRequest always starts at attempt 0,
		// while RetryRkiServerRequest forwards command.attempt, and DeviceLogin builds
		// OnoLoginBody(terminal, 0). ClearMerchantToken calls clearMerchantSecret,
		// GetLastResponseByClientId calls retryTransactionAuthorization, and the background and
		// delayed void commands go to the silentVoid and delaySilentVoid calls with their attempt
		// counts. LookupTransactionByClientId hands its onComplete and onError callbacks straight
		// to the service.
		when(command) {
			is CheckForUpdates -> onoApiService.checkForUpdates(
				terminal = command.terminal,
				requestID = command.requestID
			)
			is UpdateBaseURL -> onoApiService.baseURLUpdated(command.baseURL)
			is UpdateMerchantIdentity -> onoApiService.merchantIdentityUpdated(command.id)
			is UpdateMerchantSecret -> onoApiService.merchantSecretUpdated(command.secret)
			is ClearMerchant -> onoApiService.clearMerchant()
			is ClearMerchantToken -> onoApiService.clearMerchantSecret()
			is AuthorizeTransaction -> onoApiService.authorizeTransaction(
				chargeTransactionBody = command.chargeTransactionBody,
				bin = command.bin,
				requestID = command.requestID,
				includeReceiptInfo = command.includeReceiptInfo
			)
			is RefundTransaction -> onoApiService.refundTransaction(
				chargeTransactionBody = command.chargeTransactionBody,
				bin = command.bin,
				requestID = command.requestID,
				includeReceiptInfo = command.includeReceiptInfo
			)
			is FinalizeTransaction -> onoApiService.finalizeTransaction(
				transactionId = command.switchTransactionId,
				transactionState = command.expectedFinalTransactionState,
				finalizeState = command.finalizeState,
				finalizationBody = command.finalizationBody,
				timeoutSeconds = command.timeoutSeconds,
				requestID = command.requestID
			)
			is SubmitSignature -> onoApiService.submitTransactionSignature(
				transactionId = command.transactionId,
				signatureBody = command.signatureBody,
				timeoutSeconds = command.timeoutSeconds,
				requestID = command.requestID
			)
			is BackgroundVoidTransaction -> onoApiService.silentVoidTransaction(command.transaction, command.attempt)
			is BackgroundVoidByClientId -> onoApiService.silentVoidTransactionByClientId(command.clientTransactionId, command.voidBody, command.attempt)
			is DelayBackgroundVoidTransaction -> onoApiService.delaySilentVoidCall(command.transaction, command.attempt)
			is DelayBackgroundVoidTransactionByClientID -> onoApiService.delaySilentVoidByClientIDCall(command.clientTransactionId, command.voidBody, command.attempt)
			is ProcessRkiServerRequest -> onoApiService.postRkiRequest(
				terminal = command.terminal,
				rkiRequestMap = command.rkiRequestData,
				requestID = command.requestID,
				attempt = 0
			)
			is GetLastResponseByClientId -> onoApiService.retryTransactionAuthorization(
				clientTransactionId = command.clientTransactionId,
				attempt = command.attempt,
				requestID = command.requestID,
				includeReceiptInfo = command.includeReceiptInfo,
				timeoutSeconds = command.timeoutSeconds
			)
			is GetLastResponseByClientIdAfterPending -> onoApiService.lookupTransactionAfterPending(
				clientTransactionId = command.clientTransactionId,
				attempt = command.attempt,
				requestID = command.requestID,
				includeReceiptInfo = command.includeReceiptInfo
			)
			is RetryRkiServerRequest -> onoApiService.retryRkiServerRequest(
				terminal = command.terminal,
				rkiRequestMap = command.rkiRequestData,
				requestID = command.requestID,
				attempt = command.attempt
			)
			is LookupTransactionByClientId -> onoApiService.lookupTransactionByClientId(
				clientTransactionId = command.clientTransactionId,
				onoAuthToken = command.onoAuthToken,
				onComplete = command.onComplete,
				onError = command.onError,
				includeReceiptInfo = command.includeReceiptInfo,
				requestID = command.requestId
			)
			is DeviceLogin -> onoApiService.deviceLogin(OnoLoginBody(command.terminal, 0))
		}
	}
}
