/*
 * A stateless singleton that closes the reader session on the given client.
 */
package com.melvavik.ono.android.miura.service

import com.dallemex.miuralibrary.MpiClient

internal object CloseSessionLambda : (MpiClient) -> Unit {
    override fun invoke(it: MpiClient) {
        it.closeSession()
    }
}
