/*
 * Reads a CS:hosturl XML element; XmlElement(true) makes href a DAV: child element rather than an
 * attribute.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("hosturl", namespace = "http://calendarserver.org/ns/", prefix = "CS")
data class HostUrl(
    @XmlSerialName("href", namespace = "DAV:", prefix = "D")
    @XmlElement(true)
    val href: String,
)
