/*
 * Serializable result telling whether an IP is allowed, and why.
 */
package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.Serializable

@Serializable
data class OfficeMailIpCheck(
    val ip: String,
    val allowed: Boolean,
    val reason: String
)
