package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.Serializable

/**
 * The mailbox's forward rule: where mail goes and whether a copy stays.
 */
@Serializable
data class OfficeMailForwardInternal(
    val forwardTo: String,
    val keepCopy: Boolean = true,
)
