/*
 * Thrown for attachments over 50 MB; it is an IllegalArgumentException subtype.
 */
package com.elderex.client.ui.chat

class AttachmentTooLargeException : IllegalArgumentException("File exceeds 50 MB")
