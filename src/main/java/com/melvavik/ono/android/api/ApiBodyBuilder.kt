/*
 * Builds Gson instances that can read and write the SDK's sensitive string and map types, and can
 * write signatures. The readers are the same in every instance. revealSensitiveContent reaches
 * only the two serializers, so it changes only how SensitiveString and SensitiveMap values are
 * written to JSON.
 */
package com.melvavik.ono.android.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.melvavik.ono.android.api.bodies.deserializers.SensitiveMapDeserializer
import com.melvavik.ono.android.api.bodies.deserializers.SensitiveStringDeserializer
import com.melvavik.ono.android.api.bodies.serializers.SensitiveMapSerializer
import com.melvavik.ono.android.api.bodies.serializers.SensitiveStringSerializer
import com.melvavik.ono.android.api.bodies.serializers.SignatureSerializer
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.models.Signature

internal object ApiBodyBuilder {

    /**
     * A fresh Gson is built on each call, and BaseApiFactory asks for it with the flag set to
     * true.
     */
    fun gson(revealSensitiveContent: Boolean): Gson = GsonBuilder()
            .registerTypeAdapter(SensitiveString::class.java, SensitiveStringDeserializer())
            .registerTypeAdapter(SensitiveString::class.java, SensitiveStringSerializer(revealSensitiveContent))
            .registerTypeAdapter(Signature::class.java, SignatureSerializer())
            .registerTypeAdapter(SensitiveMap::class.java, SensitiveMapDeserializer())
            .registerTypeAdapter(SensitiveMap::class.java, SensitiveMapSerializer(revealSensitiveContent))
            .create()
}
