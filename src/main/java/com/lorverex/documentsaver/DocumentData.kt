/*
 * Record for one saved document: category, url and document number.
 */
package com.lorverex.documentsaver

data class DocumentData(
    val category: String? = "",
    val url: String? = "",
    val docNo: String? = "",
)
