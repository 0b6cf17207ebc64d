package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.Serializable

/**
 * A filter rule; rules apply in ascending sortOrder.
 */
@Serializable
data class OfficeMailFilterInternal(
    val id: Long,
    val name: String,
    val sortOrder: Int = 0,
)
