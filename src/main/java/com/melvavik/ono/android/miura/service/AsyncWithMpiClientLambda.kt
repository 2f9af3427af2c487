package com.melvavik.ono.android.miura.service

import com.dallemex.miuralibrary.MpiClient

// Lambda to handle executing function with MpiClient
internal class AsyncWithMpiClientLambda(
  private val mpiClientFunction: (MpiClient) -> Unit,
  private val finalMpiClient: MpiClient
) : () -> Unit {
  /**
   * Binds a fixed client so a client command can run as a no-argument task.
   */
  override fun invoke() {
    mpiClientFunction(finalMpiClient)
  }
}
