/*
 * Stands in for a real scheduled email manager, answering each ScheduledEmailManager call at once
 * with no network, storage or shared state. Write operations give a FAILED result with one fixed
 * message. The list and count queries give empty results that agree with each other. The two
 * methods whose return types have no empty value raise an error instead.
 */
package com.lansavik.foundation.service.schedulesend.manager

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.schedulesend.CreateScheduledEmailRequest
import com.lansavik.foundation.model.schedulesend.EmailStatusCounts
import com.lansavik.foundation.model.schedulesend.ScheduledEmail
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListQuery
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListResult
import com.lansavik.foundation.model.schedulesend.ScheduledEmailOperationStatus
import com.lansavik.foundation.model.schedulesend.ScheduledEmailResult
import com.lansavik.foundation.model.schedulesend.UpdateScheduledEmailRequest

/**
 * Null-pattern implementation of ScheduledEmailManager.
 * Returns empty values and failed results; fetching a single email or its EML file
 * throws a NotFound service error.
 */
internal object NoScheduledEmailManagerImpl : ScheduledEmailManager {

    /**
     * Nothing is stored; the FAILED status and error text let callers report the problem from the
     * result instead of catching an exception.
     */
    override suspend fun createEmail(request: CreateScheduledEmailRequest): ScheduledEmailResult {
        return ScheduledEmailResult(
            status = ScheduledEmailOperationStatus.FAILED,
            error = "Scheduled email service is not available"
        )
    }

    /**
     * Echoes the caller's skip and limit so paging stays consistent; for example skip 20 and limit
     * 10 come back as an empty page with total 0 at skip 20.
     */
    override suspend fun getEmailList(query: ScheduledEmailListQuery): ScheduledEmailListResult {
        return ScheduledEmailListResult(
            emails = emptyList(),
            total = 0,
            skip = query.skip,
            limit = query.limit
        )
    }

    /**
     * The non-null return type leaves no empty value to hand back, so callers of getEmail must
     * handle ServiceErrorException.
     */
    override suspend fun getEmail(emailId: String): ScheduledEmail {
        throw ServiceErrorException(
            ServiceError.NotFound,
            "Scheduled email service is not available"
        )
    }

    override suspend fun updateEmail(emailId: String, request: UpdateScheduledEmailRequest): ScheduledEmailResult {
        return ScheduledEmailResult(
            status = ScheduledEmailOperationStatus.FAILED,
            error = "Scheduled email service is not available"
        )
    }

    override suspend fun deleteEmail(emailId: String): ScheduledEmailResult {
        return ScheduledEmailResult(
            status = ScheduledEmailOperationStatus.FAILED,
            error = "Scheduled email service is not available"
        )
    }

    /**
     * Throwing rather than returning an empty ByteArray means an empty download is never mistaken
     * for a real EML file.
     */
    override suspend fun downloadEmlFile(emailId: String): ByteArray {
        throw ServiceErrorException(
            ServiceError.NotFound,
            "Scheduled email service is not available"
        )
    }

    /**
     * All five counts are zero, matching the empty list from getEmailList.
     */
    override suspend fun getEmailStatusCounts(): EmailStatusCounts {
        return EmailStatusCounts(0, 0, 0, 0, 0)
    }
}
