package com.elderex.client.data.repository

/**
 * Key of one model in the on-device favorite and preset stores. NUL cannot occur in provider or
 * model names, so the pair splits back apart (the legacy import relies on that).
 */
fun favKey(provider: String, model: String): String = provider + '\u0000' + model
