/*
 * Names the two scopes a model choice can apply to: session or default.
 */
package com.elderex.client.ui.models

enum class ModelScope { SESSION, DEFAULT }
