package com.lansavik.foundation.session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the most recently reported blocking business code, or null when
 * nothing is blocked. Observers collect [blockedCode]; [report] sets the
 * code and [clear] resets it.
 */
object BizGate {
    private val _blockedCode = MutableStateFlow<Int?>(null)
    val blockedCode: StateFlow<Int?> = _blockedCode.asStateFlow()

    /**
     * Reporting the same code again emits nothing to collectors, since StateFlow skips values
     * equal to the current one.
     */
    fun report(code: Int) { _blockedCode.value = code }
    fun clear() { _blockedCode.value = null }
}
