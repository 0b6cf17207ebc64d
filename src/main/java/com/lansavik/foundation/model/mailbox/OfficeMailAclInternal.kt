package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.Serializable

/**
 * An access-control entry: the grantee's name, the entry type and the rights granted.
 */
@Serializable
data class OfficeMailAclInternal(
    val id: Long,
    val name: String,
    val type: Int,
    val rights: String = "",
)
