package com.elderex.client.data.repository

/**
 * Key of one provider's model in favourite, hidden and preset sets. The NUL separator cannot
 * occur in either name, so "a"+"b/c" and "a/b"+"c" stay apart.
 */
fun favKey(provider: String, model: String): String = "$provider\u0000$model"
