/*
 * IOException that signals the update source changed during a download.
 */
package com.elderex.client.update

import java.io.IOException

internal class SourceChangedException : IOException("update source changed")
