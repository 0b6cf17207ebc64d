/*
 * Declares the mailbox member calls: the mailbox itself, member search, an IP check, aliases, the
 * forward rule, filter rules, the app password, access control lists and the vacation reply. Write
 * calls take an already encoded OutgoingContent, so the caller picks the body encoding.
 */
package com.lansavik.foundation.service.mailbox.api

import com.lansavik.foundation.model.mailbox.OfficeMailAclInternal
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal
import com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal
import com.lansavik.foundation.model.mailbox.OfficeMailMailbox
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal

import de.jensklingenberg.ktorfit.Response

import io.ktor.client.statement.HttpResponse
import io.ktor.http.content.OutgoingContent

/**
 * The member API of the mail service, under "api/v1/member".
 */
interface MailboxApi {
    suspend fun getMailboxInfo(): Response<OfficeMailMailbox>
    suspend fun searchMember(filter: String): Response<List<OfficeMailRecipient>>
    /**
     * Returns the raw HttpResponse, leaving status and body to the caller; nothing is decoded for
     * it.
     */
    suspend fun checkIpAllowed(): HttpResponse
    suspend fun getAliases(): Response<List<OfficeMailAlias>>
    suspend fun createAlias(body: OutgoingContent): Response<OfficeMailAlias>
    /**
     * id is an OfficeMailAlias id as getAliases returns it.
     */
    suspend fun updateAlias(id: Long, body: OutgoingContent): Response<OfficeMailAlias>
    suspend fun deleteAlias(id: Long): Response<OfficeMailAlias>
    /**
     * The forward calls take no id: they act on the mailbox's one rule, since getForwardRules
     * returns a single object.
     */
    suspend fun getForwardRules(): Response<OfficeMailForwardInternal>
    suspend fun createForwardRule(body: OutgoingContent): Response<OfficeMailForwardInternal>
    suspend fun updateForwardRule(body: OutgoingContent): Response<OfficeMailForwardInternal>
    suspend fun deleteForwardRule(): Response<OfficeMailForwardInternal>
    suspend fun getFilterRules(): Response<List<OfficeMailFilterInternal>>
    suspend fun createFilterRule(body: OutgoingContent): Response<OfficeMailFilterInternal>
    /**
     * Answers a raw HttpResponse rather than the reordered list; getFilterRules gives the new
     * sortOrder values.
     */
    suspend fun reorderFilterRule(body: OutgoingContent): HttpResponse
    suspend fun updateFilterRule(id: Long, body: OutgoingContent): Response<OfficeMailFilterInternal>
    suspend fun deleteFilterRule(id: Long): Response<OfficeMailFilterInternal>
    /**
     * Also answers a raw HttpResponse, so success is judged from its status.
     */
    suspend fun changeAppPassword(body: OutgoingContent): HttpResponse
    suspend fun createAccessControlList(body: OutgoingContent): Response<OfficeMailAclInternal>
    suspend fun deleteAccessControlList(id: Long): Response<OfficeMailAclInternal>
    /**
     * Overloaded with the Long form below: a lookup by name answers one entry, a lookup by id a
     * list.
     */
    suspend fun findAccessControlList(name: String): Response<OfficeMailAclInternal>
    suspend fun findAccessControlList(id: Long): Response<List<OfficeMailAclInternal>>
    /**
     * type is nullable here, while every returned entry has an Int type.
     */
    suspend fun getAccessControlList(type: Int?): Response<List<OfficeMailAclInternal>>
    suspend fun updateAccessControlList(id: Long, body: OutgoingContent): Response<OfficeMailAclInternal>
    /**
     * The vacation calls also take no id and act on the mailbox's single reply.
     */
    suspend fun getVacation(): Response<OfficeMailVacationInternal>
    suspend fun createVacation(body: OutgoingContent): Response<OfficeMailVacationInternal>
    suspend fun updateVacation(body: OutgoingContent): Response<OfficeMailVacationInternal>
    suspend fun deleteVacation(): Response<OfficeMailVacationInternal>
}
