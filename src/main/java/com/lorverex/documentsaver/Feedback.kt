/*
 * Subject and message pair that FeedbackActivity writes to the database.
 */
package com.lorverex.documentsaver

data class Feedback(
    val subject: String? = "",
    val message: String? = ""
)
