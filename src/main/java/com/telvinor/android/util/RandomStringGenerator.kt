package com.telvinor.android.util

import java.security.SecureRandom

/**
 * Random case numbers for support mails: upper-case letters and digits.
 */
object RandomStringGenerator {
    private const val CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private val random = SecureRandom()

    @JvmStatic
    fun generateRandomString(length: Int): String =
        (1..length).map { CHARACTERS[random.nextInt(CHARACTERS.length)] }.joinToString("")
}
