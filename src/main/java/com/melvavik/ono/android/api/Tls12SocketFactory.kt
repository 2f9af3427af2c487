/*
 * Wraps another SSLSocketFactory so that each socket it creates also has TLS 1.2 among its enabled
 * protocols. Cipher suite queries go straight to the delegate. Every createSocket overload lets
 * the delegate create the socket first and then passes the result through patchForTls12.
 */
package com.melvavik.ono.android.api

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import okhttp3.TlsVersion

// Wraps a socket factory so that every created SSL socket also has TLS 1.2 enabled
class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    /**
     * Layers TLS over an already connected socket s; autoClose is handed to the delegate
     * unchanged, and the patch applies here as well.
     */
    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return patchForTls12(delegate.createSocket(s, host, port, autoClose))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int): Socket {
        return patchForTls12(delegate.createSocket(host, port))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return patchForTls12(delegate.createSocket(host, port, localHost, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        return patchForTls12(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return patchForTls12(delegate.createSocket(address, port, localAddress, localPort))
    }

    /**
     * Appends TLS 1.2's Java name to the existing list, so protocols that are already on stay
     * enabled; for example ["TLSv1"] becomes ["TLSv1", "TLSv1.2"]. A socket that is not an
     * SSLSocket is returned as it is.
     */
    private fun patchForTls12(socket: Socket): Socket {
        return (socket as? SSLSocket?)?.apply {
            enabledProtocols = enabledProtocols.plus(TlsVersion.TLS_1_2.javaName)
        } ?: socket
    }
}
