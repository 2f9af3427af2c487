/*
 * Builds OkHttp client builders that work on older Android releases: below API 22 it installs a
 * TLS 1.2 socket factory, and on API 25 or lower it can trust extra X.509 certificates alongside
 * the system ones. Both paths share one lazily created system trust manager, and steps are logged
 * to both the Android log and Logger. Because each path calls sslSocketFactory on the builder,
 * whichever runs last decides the factory.
 */
package com.melvavik.ono.android.api

import android.os.Build
import android.util.Log
import com.melvavik.ono.android.logging.logger.AndroidHelper
import com.melvavik.ono.common.logging.Logger
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.tls.HandshakeCertificates
import kotlin.jvm.JvmStatic

internal object OnoOkHttpClientFactory {

    const val TAG = "OnoSDK> OkHTTPClientFactory>"

    /**
     * Backed by the platform's default trust store, because init gets a null KeyStore; created on
     * first use and shared by both paths. first throws if no X509TrustManager is returned.
     */
    private val trustManager: X509TrustManager by lazy {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
            init(null as KeyStore?)
        }
        trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    }

    /**
     * Writes each message twice, to logcat and to the SDK Logger, with the same tag.
     */
    private fun log(tag: String, message: String) {
        android.util.Log.d(tag, message)
        Logger.d(message = message, tag = tag)
    }

    private fun errorLog(tag: String, message: String) {
        android.util.Log.e(tag, message)
        Logger.e(message = message, tag = tag)
    }

    /**
     * Returns a fresh builder already passed through enableTls12, so addX509Certificates can then
     * be chained on it.
     */
    fun okHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder().enableTls12()
    }

    // Older Android versions don't enable TLS 1.2 by default, so it is switched on explicitly
    @JvmStatic
    private fun OkHttpClient.Builder.enableTls12(): OkHttpClient.Builder {
        log(TAG, "EnableTsl12")
        // Runs only below API 22: API 21 passes, API 22 skips, and newer builders come back
        // untouched.
        if ((AndroidHelper.apiVersion < Build.VERSION_CODES.LOLLIPOP_MR1)) {
            try {
                val sslContext = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName)
                sslContext.init(null, arrayOf(trustManager), null)
                sslSocketFactory(Tls12SocketFactory(sslContext.socketFactory), trustManager)
                log(TAG, "Successfully enabled TLS v1.2 on OkHttp socket factory")
            } catch (e: Exception) {
                // On any failure the builder keeps its default socket factory; the error is
                // logged, not rethrown.
                errorLog(TAG, "Error while setting TLS 1.2 compatibility, $e")
            }
        }
        return this
    }

    @JvmStatic
    fun OkHttpClient.Builder.addX509Certificates(certificates: List<ByteArray>): OkHttpClient.Builder {
        // Runs on API 25 or lower only; on newer levels the given certificates are ignored.
        if (AndroidHelper.apiVersion <= Build.VERSION_CODES.N_MR1) {
            val handshakeCertificate = HandshakeCertificates.Builder().apply {
                // Each byte array must hold one X.509 certificate; a parse error is not caught and
                // throws out of this method.
                val certs = certificates.map {
                    CertificateFactory
                        .getInstance("X.509")
                        .generateCertificate(ByteArrayInputStream(it)) as X509Certificate
                }

                for (cert in certs) addTrustedCertificate(cert)
                // System-trusted issuers are added too, so servers with public CA chains still
                // verify next to the given certificates.
                for (cert in trustManager.acceptedIssuers.toList()) addTrustedCertificate(cert)
            }.build()

            // Replaces any socket factory set earlier on this builder, including the
            // Tls12SocketFactory from enableTls12.
            sslSocketFactory(handshakeCertificate.sslSocketFactory(), handshakeCertificate.trustManager)
        }
        return this
    }
}
