/*
 * Concrete transaction info screen whose behaviour all comes from TransactionInfoFragmentBase.
 */
package com.melvavik.payments.sdk.screens.transaction

class TransactionInfoFragment : TransactionInfoFragmentBase()
