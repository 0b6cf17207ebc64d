/*
 * Declares the scheduled-send operations: create from raw EML bytes and a send time, list one
 * page, read, reschedule, delete, fetch the stored EML and count emails per status.
 */
package com.lansavik.foundation.service.schedulesend.manager

import com.lansavik.foundation.model.schedulesend.CreateScheduledEmailRequest
import com.lansavik.foundation.model.schedulesend.EmailStatusCounts
import com.lansavik.foundation.model.schedulesend.ScheduledEmail
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListQuery
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListResult
import com.lansavik.foundation.model.schedulesend.ScheduledEmailResult
import com.lansavik.foundation.model.schedulesend.UpdateScheduledEmailRequest

/**
 * Sends emails at a later time.
 */
interface ScheduledEmailManager {
    /**
     * Create, update and delete report their outcome as a ScheduledEmailResult with a status and
     * an optional error.
     */
    suspend fun createEmail(request: CreateScheduledEmailRequest): ScheduledEmailResult
    suspend fun getEmailList(query: ScheduledEmailListQuery): ScheduledEmailListResult
    /**
     * getEmail and downloadEmlFile return non-null types, so a missing id cannot be reported as
     * null.
     */
    suspend fun getEmail(emailId: String): ScheduledEmail
    suspend fun updateEmail(emailId: String, request: UpdateScheduledEmailRequest): ScheduledEmailResult
    suspend fun deleteEmail(emailId: String): ScheduledEmailResult
    suspend fun downloadEmlFile(emailId: String): ByteArray
    suspend fun getEmailStatusCounts(): EmailStatusCounts
}
