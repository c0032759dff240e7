/*
 * Hashes a string's UTF-8 bytes with MD5, SHA-1 or SHA-256 and renders the digest through toHex as
 * lowercase hex, giving 32, 40 or 64 characters.
 */
package com.welveno.android.ad.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5 {

    /**
     * getInstance throws NoSuchAlgorithmException when no provider offers the named algorithm,
     * which is passed on to the caller.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun md5(str: String): String {
        val instance: MessageDigest = MessageDigest.getInstance("MD5")//获取md5加密对象
        val digest: ByteArray = instance.digest(str.toByteArray())//对字符串加密，返回字节数组
        println("result${digest.size}")
        return toHex(digest)
    }

    @Throws(NoSuchAlgorithmException::class)
    fun sha1(str: String): String {
        val instance: MessageDigest = MessageDigest.getInstance("SHA-1")//获取sha加密对象
        val digest: ByteArray = instance.digest(str.toByteArray())//对字符串加密，返回字节数组
        return toHex(digest)
    }

    @Throws(NoSuchAlgorithmException::class)
    fun sha256(str: String): String {
        val instance: MessageDigest = MessageDigest.getInstance("SHA-256")//获取sha加密对象
        val digest: ByteArray = instance.digest(str.toByteArray())//对字符串加密，返回字节数组
        return toHex(digest)
    }

    /**
     * 字节数组转换成16进制字符串
     */
    fun toHex(byteArray: ByteArray): String {
        // Masking with 0xff reads each byte as 0 to 255, so -1 becomes "ff". Single-digit results
        // are zero-padded, so 10 becomes "0a", keeping two characters per byte.
        val sb = StringBuilder()
        for (b in byteArray) {
            //获取b的16进制形式的一个字符
            val hex = Integer.toHexString(b.toInt() and (0xff))
            if (hex.length == 1) {//长度为1,拼接一个零
                sb.append("0").append(hex)
            } else {
                sb.append(hex)
            }
        }
        return sb.toString()
    }
}
