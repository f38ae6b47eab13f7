/*
 * Hashes text with MD5 and returns it as lowercase hex.
 */
package com.melvenix.app.utils

import android.util.Log

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class EncryptionUtils {

    companion object {
        fun md5(plainText: String): String {
            var digest: ByteArray? = null
            try {
                val md = MessageDigest.getInstance("md5")
                digest = md.digest(plainText.toByteArray())
            } catch (e: NoSuchAlgorithmException) {
                Log.i("TAG", e.message)
            }

            // With signum 1, the digest counts as a positive magnitude, so no minus sign appears,
            // but leading zero bytes are dropped. A 30-digit result gets two zeros added below.
            var md5code = BigInteger(1, digest).toString(16)
            // left-pad with zeros to 32 hex digits
            for (i in 0..32 - md5code.length - 1) {
                md5code = "0" + md5code
            }
            return md5code
        }
    }
}
