package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.Serializable

/**
 * The vacation auto-reply.
 */
@Serializable
data class OfficeMailVacationInternal(
    val subject: String,
    val message: String,
)
