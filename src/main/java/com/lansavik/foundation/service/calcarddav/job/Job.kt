/*
 * Sets the shape of a CalDAV/CardDAV job: execute takes the DAV credential and a ready HttpClient
 * and returns a result whose type each job picks.
 */
package com.lansavik.foundation.service.calcarddav.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import io.ktor.client.HttpClient

/**
 * Base of the CalDAV/CardDAV jobs. The caller hands in a client that carries the credential's
 * basic auth.
 */
abstract class Job(
    protected val logger: Logger,
    appInfo: AppInfo,
) {
    abstract suspend fun execute(credential: DavCredential, client: HttpClient): Any?
}
