/*
 * A response with no fields beyond those BaseResponse carries.
 */
package com.melvavik.shared.data.api.tracking

import com.melvavik.shared.data.api.BaseResponse

class TrackingResponse : BaseResponse()
