/*
 * Encrypts and decrypts hex-encoded data with triple DES under a 16-byte hex key, expanded to the
 * 24 bytes that DESedeKeySpec requires. Both methods decode the hex, build a DESede key, run the
 * cipher named by ALGO and return hex. With no padding, the input must be a multiple of 8 bytes,
 * or doFinal throws.
 */
package com.melvavik.ono.android.gardazo.crypto

import java.security.Key
import java.security.spec.KeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec

object Crypto {

    @JvmStatic
    @Throws(Exception::class)
    fun encrypt(message: String, secretKey: String): String {
        // Expand the double-length key to 24 bytes by repeating its first 8 bytes
        val secretKey = secretKey.decodeHex().copyOf(24).also {
            for(i in 16 until it.size) {
                it[i] = it[i - 16]
            }
        }
        val secretKeySpec: KeySpec = DESedeKeySpec(secretKey)
        val secret: SecretKey = SecretKeyFactory.getInstance("DESede").generateSecret(secretKeySpec)
        val cipher = Cipher.getInstance(ALGO)
        cipher.init(Cipher.ENCRYPT_MODE, secret)
        return cipher.doFinal(message.decodeHex()).encodeHex()
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decrypt(encryptedText: String, secretKey: String): String {
        val encryptedText = encryptedText.decodeHex()
        // copyOf(24) zero-fills bytes 16 to 23. For example, a 32-character hex key gives 16
        // bytes, and the loop then overwrites the tail with bytes 0 to 7.
        val secretKey = secretKey.decodeHex().copyOf(24)
        // Expand the double-length key to 24 bytes by repeating its first 8 bytes
        var destIndex = 16
        for(i in 0 until 8) {
            secretKey[destIndex] = secretKey[i]
            destIndex++
        }

        val secretKeySpec: KeySpec = DESedeKeySpec(secretKey)
        val key: SecretKey = SecretKeyFactory.getInstance("DESede").generateSecret(secretKeySpec)
        val cipher = Cipher.getInstance(ALGO)
        cipher.init(Cipher.DECRYPT_MODE, key)
        return cipher.doFinal(encryptedText).encodeHex()
    }

    var ALGO: String = "DESede/ECB/NoPadding"
}
