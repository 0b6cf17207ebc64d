/*
 * Carries the inputs and outputs of ScheduledEmailManager: a scheduled email's id and send time,
 * the create, update and paging requests, operation outcomes and counts per status.
 */
package com.lansavik.foundation.model.schedulesend

data class ScheduledEmail(
    val id: String,
    val sendAt: Long,
)

/**
 * Holds a ByteArray, so the generated equals and hashCode compare the array by reference, not by
 * content.
 */
data class CreateScheduledEmailRequest(
    val emlContent: ByteArray,
    val sendAt: Long,
)

data class UpdateScheduledEmailRequest(
    val sendAt: Long,
)

data class ScheduledEmailListQuery(
    val skip: Int,
    val limit: Int,
)

data class ScheduledEmailListResult(
    val emails: List<ScheduledEmail>,
    val total: Int,
    val skip: Int,
    val limit: Int,
)

enum class ScheduledEmailOperationStatus {
    SUCCESS,
    FAILED,
}

data class ScheduledEmailResult(
    val status: ScheduledEmailOperationStatus,
    val error: String? = null,
)

data class EmailStatusCounts(
    val scheduled: Int,
    val sending: Int,
    val sent: Int,
    val failed: Int,
    val cancelled: Int,
)
