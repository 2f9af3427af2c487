/*
 * A response body whose nested data carries a token; both may be null.
 */
package com.melvavik.ono.android.api.responses

class ApiOnoAuthenticationResponseDTO : ApiResponseDTO() {

    var data: Data? = null

    class Data {
        var token: String? = null
    }
}
