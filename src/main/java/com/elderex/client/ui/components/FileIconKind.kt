package com.elderex.client.ui.components

/** One visual family per broad MIME type / document kind. */
enum class FileIconKind { VIDEO, AUDIO, DOCUMENT, WEB, CODE, PDF, TABLE, SLIDES, ARCHIVE, OTHER }
