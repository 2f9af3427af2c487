package com.melvavik.payments.sdk.data

import java.io.Serializable

/**
 * Class that represents a Staff member
 * @property name Name of the staff member
 * @property userUUID User UUID
 * @property userAuthentication User Authentication
 * @property staffNumber Staff number of the staff member
 */
data class YocoStaff(val name: String,
                     val staffNumber: String,
                     val userUUID: String? = null,
                     val userAuthentication: String? = null) : Serializable
