/*
 * Koin module that builds the app's HTTP stack. One Retrofit instance is created as a single from
 * an OkHttpClient and the stored environment. Each API service is a factory made from that
 * Retrofit, so all of them share its base URL, converter and client. The client applies timeouts
 * and a JSON header, then the auth interceptor, then any logging interceptors. It also registers
 * two bundled root certificates.
 */
package com.melvavik.shared.di

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.melvavik.ono.android.api.OnoOkHttpClientFactory
import com.melvavik.ono.android.utils.readRawResourceBytes
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.shared.R
import com.melvavik.shared.data.api.ApiConstants
import com.melvavik.shared.data.api.interceptors.AuthInterceptor
import com.melvavik.shared.data.api.interceptors.LoggingInterceptor
import com.melvavik.shared.data.api.interceptors.TimberLoggingInterceptor
import com.melvavik.shared.data.api.serializers.BooleanDeserializer
import com.melvavik.shared.data.api.serializers.SensitiveStringDeserializer
import com.melvavik.shared.data.enums.Environment
import com.melvavik.shared.data.extensions.mapEnvToUrl
import com.melvavik.shared.dataApi.auth.AuthApiService
import com.melvavik.shared.dataApi.reader.ReaderApiService
import com.melvavik.shared.dataApi.refund.RefundApiService
import com.melvavik.shared.dataApi.tracking.TrackingApiService
import com.melvavik.shared.dataApi.transaction.TransactionApiService
import com.melvavik.shared.prefs.PreferenceStorage
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * A factory builds a new instance on each resolution, while a single is built once and cached. So
 * the environment preference is read only when Retrofit is first resolved.
 */
val networkModule = module {
    factory { AuthInterceptor(get()) }
    // Both logging interceptors are passed as null, so this wiring adds neither of them.
    factory { provideOkHttpClient(get(), get(), null, null) }
    factory { provideAuthApi(get()) }
    factory { provideTrackingApi(get()) }
    factory { provideReaderApi(get()) }
    factory { provideRefundApi(get()) }
    factory { provideTransactionApi(get()) }
    single { provideRetrofit(get(), get()) }
}

fun provideRetrofit(okHttpClient: OkHttpClient, preferenceStorage: PreferenceStorage): Retrofit {
    // A blank preference falls back to PRODUCTION. A non-blank value must match an Environment
    // constant name exactly, or valueOf throws IllegalArgumentException.
    val environment = preferenceStorage.environment.let {
        if (it.isNotBlank()) Environment.valueOf(it) else Environment.PRODUCTION
    }
    val url = environment.mapEnvToUrl()
    return Retrofit.Builder().baseUrl(url)
        .client(okHttpClient)
        .addConverterFactory(provideConverterFactory())
        .build()
}
fun provideConverterFactory(): GsonConverterFactory {
    // Only the boxed java.lang.Boolean type is registered. The custom deserializer therefore
    // applies to boxed fields, such as Kotlin Boolean? properties. Primitive boolean fields keep
    // Gson's default handling.
    val gsonBuilder = GsonBuilder()
        .registerTypeAdapter(Boolean::class.javaObjectType, BooleanDeserializer())
        .registerTypeAdapter(SensitiveString::class.java, SensitiveStringDeserializer())
    val gson:Gson = gsonBuilder.create()
    return GsonConverterFactory.create(gson)
}
fun provideOkHttpClient(
    context: Context,
    authInterceptor: AuthInterceptor,
    loggingInterceptor: LoggingInterceptor?,
    timberLoggingInterceptor: TimberLoggingInterceptor?
): OkHttpClient {
    // All three timeouts are given in seconds.
    val builder = OkHttpClient().newBuilder()
        .connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS)
        .addInterceptor(Interceptor { chain ->
            val originalRequest = chain.request()
            // The request is rebuilt with its original method and body, so the only change is the
            // Content-Type header. header() replaces any existing value. Interceptors run in the
            // order they are added, so the auth interceptor sees this header.
            val requestBuilder = originalRequest.newBuilder()
            requestBuilder.header("Content-Type", "application/json")
            requestBuilder.method(originalRequest.method, originalRequest.body)
            chain.proceed(requestBuilder.build())
        })
        .addInterceptor(authInterceptor)

    // The loggers are added after auth, so they see the request as the auth interceptor left it.
    if (loggingInterceptor != null) {
        builder.addInterceptor(loggingInterceptor)
    }

    if (timberLoggingInterceptor != null) {
        builder.addInterceptor(timberLoggingInterceptor)
    }


    // Register the ISRG root certificates bundled as raw resources
    with(OnoOkHttpClientFactory) {
        builder.addX509Certificates(
            listOf(
                context.readRawResourceBytes(R.raw.isrgrootx1),
                context.readRawResourceBytes(R.raw.isrgrootx2)
            )
        )
    }

    return builder.build()

}

/**
 * retrofit.create returns a proxy for the interface. Because these are factories, each injection
 * gets a new proxy backed by the same shared Retrofit.
 */
fun provideAuthApi(retrofit: Retrofit): AuthApiService {
    return retrofit.create(AuthApiService::class.java)
}

fun provideTrackingApi(retrofit: Retrofit): TrackingApiService {
    return retrofit.create(TrackingApiService::class.java)
}
fun provideReaderApi(retrofit: Retrofit): ReaderApiService {
    return retrofit.create(ReaderApiService::class.java)
}

fun provideRefundApi(retrofit: Retrofit): RefundApiService {
    return retrofit.create(RefundApiService::class.java)
}
fun provideTransactionApi(retrofit: Retrofit): TransactionApiService {
    return retrofit.create(TransactionApiService::class.java)
}
