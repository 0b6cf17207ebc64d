/*
 * Describes paged browsing: a request gives the mode, query text, start position and page size,
 * and a result returns one page with a total and a flag for more.
 */
package com.lansavik.foundation.model.browse

/**
 * One page request: what to browse, the query text, where the page starts and its size.
 */
data class BrowseQueryParams(
    val targetField: BrowserMode,
    val argumentQuery: String,
    val range: BrowseRange,
    val limit: Int,
)

data class BrowseRange(
    val nextPosition: Int,
)

enum class BrowserMode {
    All,
    Query,
}

/**
 * One page of results; hasMore tells whether another page may follow.
 */
data class BrowseResult<T>(
    val items: List<T>,
    val hasMore: Boolean,
    val total: Int,
)
