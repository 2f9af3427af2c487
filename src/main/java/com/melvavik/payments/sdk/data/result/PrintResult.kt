package com.melvavik.payments.sdk.data.result

import com.melvavik.payments.sdk.data.params.PrintParameters
import java.io.Serializable

/**
 * PrintResult conveys the outcome of a print request; it contains the parameters that were used for the print request and a flag to indicate if the printer completed printing or not.
 */
data class PrintResult(
    val printParameters: PrintParameters,
    val completed: Boolean,
    val errorCode: Int? = null,
    var errorMessage: String? = null,
    @Transient
    val printerStatus: PrinterStatus?,
) : Serializable
