package com.lansavik.foundation.model

/**
 * The signed-in user's access token, sent as "Authorization: Bearer <accessToken>".
 */
data class ServiceCredential(
    val accessToken: String,
)
