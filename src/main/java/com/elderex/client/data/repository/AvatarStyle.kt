package com.elderex.client.data.repository

/**
 * Avatar styling option.
 */
enum class AvatarStyle { SOLID, OUTLINE }
