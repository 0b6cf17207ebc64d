/*
 * A mailbox alias; updateAlias and deleteAlias take its id.
 */
package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.Serializable

@Serializable
data class OfficeMailAlias(
    val id: Long,
    val alias: String,
)
