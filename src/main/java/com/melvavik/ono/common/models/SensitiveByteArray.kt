package com.melvavik.ono.common.models

data class SensitiveByteArray(val byteArray: ByteArray) {
    // masked with a random number of asterisks so neither content nor length is revealed
    override fun toString(): String {
        // Always 2 to 11 asterisks, whatever the array's size.
        return (1..(2..11).random()).joinToString(separator = "") { "*" }
    }
}
