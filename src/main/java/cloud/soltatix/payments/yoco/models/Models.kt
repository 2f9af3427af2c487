/*
 * Converts payment SDK result objects into the matching ...New model classes, and converts staff
 * records in both directions. Each converter is an extension property whose getter builds a new
 * object on every read by copying fields one to one. PaymentResult conversion calls the
 * ReceiptInfo and YocoStaff converters for its nested parts.
 */
package cloud.soltatix.payments.yoco.models

import com.melvavik.payments.sdk.data.YocoStaff
import com.melvavik.payments.sdk.data.result.PaymentResult
import com.melvavik.payments.sdk.data.result.ReceiptInfo

/**
 * Nested receipt and staff values go through their own convert properties only when they are
 * non-null, and null passes through. userInfo keeps its keys, but each value is replaced by its
 * toString() text, so the resulting map holds only strings.
 */
val PaymentResult.convert: PaymentResultNew get() {
    return PaymentResultNew(
        clientTransactionId = this.clientTransactionId,
        amountInCents = amountInCents,
        tipInCents = tipInCents,
        finalAmountInCents = this.finalAmountInCents,
        currency = this.currency,
        paymentType = this.paymentType,
        receiptInfo = receiptInfo?.convert,
        transactionId = this.transactionId,
        errorMessage = this.errorMessage,
        staffMember = staffMember?.convert,
        userInfo = userInfo?.mapValues { i -> i.value.toString() }
    )
}

/**
 * Fields are copied unchanged except two: type is reduced to its name, and state is upper-cased,
 * so "approved" becomes "APPROVED". A null in either of them stays null.
 */
val ReceiptInfo.convert: ReceiptInfoNew get() {
    return ReceiptInfoNew(
        applicationIdentifier = this.applicationIdentifier,
        tipInCents = this.tipInCents,
        cardholderVerificationResult = this.cardholderVerificationResult,
        statusText = this.statusText,
        merchantIdentifier = this.merchantIdentifier,
        expiryMonth = this.expiryMonth,
        signatureText = this.signatureText,
        retrievalReferenceNumber = this.retrievalReferenceNumber,
        amountInCents = this.amountInCents,
        expiryYear = this.expiryYear,
        type = this.type?.name,
        currency = this.currency,
        maskedAccountNumber = this.maskedAccountNumber,
        transactionIdentifier = this.transactionIdentifier,
        paymentScheme = this.paymentScheme,
        requiresSignature = this.requiresSignature,
        authorizationCode = this.authorizationCode,
        state = this.state?.uppercase(),

        transactionTime = this.transactionTime,
        printForMerchantAndCustomer = this.printForMerchantAndCustomer,
        entryMode = this.entryMode,
        applicationName = this.applicationName,

        finalAmountInCents = this.finalAmountInCents,
        authorizationIdentifier = this.authorizationIdentifier,
        terminalIdentifier = this.terminalIdentifier
    )
}

/**
 * Copies the same four staff fields as the reverse converter below, so converting to YocoStaffNew
 * and back gives those four values unchanged.
 */
val YocoStaff.convert: YocoStaffNew get() {
    return YocoStaffNew(
        name = this.name,
        staffNumber = this.staffNumber,
        userUUID = this.userUUID,
        userAuthentication = this.userAuthentication
    )
}

/**
 * Inverse of the property above: builds an SDK YocoStaff from the stored model by copying the same
 * four fields back.
 */
val YocoStaffNew.convert: YocoStaff get() {
    return YocoStaff(
        name = this.name,
        staffNumber = this.staffNumber,
        userUUID = this.userUUID,
        userAuthentication = this.userAuthentication
    )
}
