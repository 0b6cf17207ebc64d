/*
 * Models customer contacts as the service sends them, plus a reduced form.
 */
package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.Serializable

/**
 * Every field may be absent, and one contact can list several addresses.
 */
@Serializable
data class CustomerContactListUser(
    val emails: List<CustomerContactEmail>? = null,
    val person: String? = null,
    val photo: String? = null,
)

@Serializable
data class CustomerContactEmail(
    val email: String? = null,
)

/**
 * A customer contact reduced to the one address that matched.
 */
data class CustomerContactSimpleUser(
    val email: String,
    val person: String?,
    val photo: String?,
)
