package com.lansavik.foundation.service.pubcontact.model

import com.lansavik.foundation.model.ai.AiBatches
import kotlinx.serialization.Serializable

/**
 * Body of the batch summary call: the service's code and its results.
 */
@Serializable
data class ApiBase(
    val code: Int,
    val responseData: AiBatches? = null,
)

/**
 * Body of the calls that answer a code and their data.
 */
@Serializable
data class ApiResponse<T>(
    val code: Int,
    val responseData: T? = null,
)

/**
 * Body of the calls that answer their data alone.
 */
@Serializable
data class ApiData<T>(
    val data: T? = null,
)
