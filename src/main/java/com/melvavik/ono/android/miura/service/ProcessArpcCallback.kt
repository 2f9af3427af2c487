/*
 * Sends an issuer response (ARPC), given as a hex string, to the terminal to continue an MPI
 * transaction. The hex is converted to bytes, parsed as TLV and wrapped in a Command_Data TLV. On
 * success the returned bytes go to onProcessARPC; on error the service maps the response and it
 * goes to onProcessARPCFailed.
 */
package com.melvavik.ono.android.miura.service

import com.dallemex.miuralibrary.MpiClient
import com.dallemex.miuralibrary.enums.InterfaceType
import com.dallemex.miuralibrary.enums.TransactionResponse
import com.dallemex.miuralibrary.tlv.Description
import com.dallemex.miuralibrary.tlv.TLVObject
import com.dallemex.miuralibrary.tlv.TLVParser
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.utils.OnoSdkUtils

internal class ProcessArpcCallback(private val arpc: SensitiveString,
                                   private val service: MiuraSDKService) : (MpiClient) -> Unit {

    override fun invoke(it: MpiClient) {
        val result = it.continueTransaction(InterfaceType.MPI, TLVObject(Description.Command_Data, ArrayList(TLVParser.decode(OnoSdkUtils.hexStringToByteArray(arpc.value)))))

        if (result.isSuccess) {
            service.listener.onProcessARPC(result.asSuccess().value as ByteArray)
        } else {
            service.listener.onProcessARPCFailed(service.mappedTransactionError(result.asError().error as TransactionResponse))
        }
    }

}
