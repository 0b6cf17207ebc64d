package com.lansavik.foundation.extension

/**
 * 匹配组织共享账号邮箱格式：
 * - 正则：^ou_\d+_\d+_[a-zA-Z0-9]+@
 * - 说明：仅校验以 ou_数字_数字_ 开头、后接若干字母数字、并紧跟@的邮箱。
 */
val ORG_SHARED_ACCOUNT_PATTERN = Regex("^ou_\\d+_\\d+_[a-zA-Z0-9]+@")

/**
 * 判断邮箱是否为组织共享账号。
 * - 返回 true 表示符合上述格式规则。
 */
fun String?.isOrgSharedAccountEmail(): Boolean {
    // 组织共享账号判断：
    // 1. email 不能为空
    // 2. 正则表达式 /^ou_\d+_\d+_[a-zA-Z0-9]+@/ 必须能在字符串中匹配到
    return !this.isNullOrEmpty() && ORG_SHARED_ACCOUNT_PATTERN.containsMatchIn(this)
}

/**
 * 去除前后空格，若结果为空则返回 null
 */
fun String.trimToNull(): String? {
    val trimmed = this.trim()
    return if (trimmed.isEmpty()) null else trimmed
}

/**
 * 64-bit FNV-1a hash.
 * This is a fast, non-cryptographic hash.
 *
 * @return A 64-bit hash value as Long, or 0 for null or empty input
 */
fun String?.hashString64Bit(): Long {
    // Null and empty both hash to 0, so they cannot be told apart.
    if (this == null || this.isEmpty()) return 0L

    // This is the 64-bit FNV offset basis written as a signed Long. The multiplication below wraps
    // on overflow, and the hash relies on that.
    var hash = -0x340d631b7bdddcdbL // FNV offset basis for 64-bit

    for (i in 0 until this.length) {
        // This hashes UTF-16 chars rather than UTF-8 bytes, so non-ASCII text differs from
        // byte-based FNV-1a.
        hash = hash xor this[i].code.toLong()
        hash *= 0x100000001b3L // FNV prime for 64-bit
    }

    return hash
}
