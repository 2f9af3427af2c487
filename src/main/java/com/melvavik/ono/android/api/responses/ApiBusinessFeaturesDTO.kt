/*
 * Response carrying a list of features, defaulting to empty.
 */
package com.melvavik.ono.android.api.responses

import com.melvavik.ono.common.modules.sdk.models.OnoFeature

class ApiBusinessFeaturesDTO : ApiResponseDTO() {

    var data: List<OnoFeature> = listOf()

}
