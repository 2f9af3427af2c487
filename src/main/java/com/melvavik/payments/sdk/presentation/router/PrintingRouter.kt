/*
 * Joins login and printing navigation in one contract that adds no members.
 */
package com.melvavik.payments.sdk.presentation.router

interface PrintingRouter : AuthRouter, PrintRouter
