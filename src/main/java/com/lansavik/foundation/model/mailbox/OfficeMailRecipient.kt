/*
 * A member found by searchMember: an address plus an optional display name.
 */
package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.Serializable

@Serializable
data class OfficeMailRecipient(
    val email: String,
    val displayName: String? = null,
)
