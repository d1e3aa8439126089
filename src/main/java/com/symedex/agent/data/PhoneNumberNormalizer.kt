package com.symedex.agent.data

/**
 * Нормализует отображаемые (в т.ч. грязные) номера к строгому E.164.
 * Один и тот же номер даёт одну форму независимо от записи:
 * `8XXXXXXXXXX` ≡ `+7XXXXXXXXXX` ≡ `8 (XXX) ...`; 10 цифр без кода считаются номером `+7`.
 * Возвращает `null`, если ввод не даёт валидного E.164 (короткие сервисные, буквенные ALPHA ID, мусор).
 */
object PhoneNumberNormalizer {

    private val E164 = Regex("^\\+[1-9]\\d{6,14}$")

    fun normalize(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        val trimmed = raw.trim()
        val hasPlus = trimmed.startsWith("+")
        // Spaces, brackets, dashes and letters are dropped. Input with no digits at all returns
        // null below.
        val digits = trimmed.filter { it.isDigit() }
        if (digits.isEmpty()) return null

        val candidate = when {
            hasPlus -> "+$digits"
            // "8 (912) 345-67-89" and "9123456789" both become "+79123456789". A leading plus
            // keeps the digits unchanged.
            digits.length == 11 && digits.startsWith("8") -> "+7" + digits.substring(1)
            digits.length == 11 && digits.startsWith("7") -> "+$digits"
            digits.length == 10 -> "+7$digits"
            else -> "+$digits"
        }
        // The result needs a nonzero first digit and 7 to 15 digits. For example, "900" becomes
        // "+900", which fails, so it returns null.
        return candidate.takeIf { E164.matches(it) }
    }
}
