package com.nordavik.ui.screens

import kotlin.jvm.internal.Lambda

internal object SpriteDefaultContentType : Lambda<Nothing?>(1), Function1<String, Nothing?> {
    /**
     * Returns null for every item, so all sprite rows share one content type.
     */
    override fun invoke(item: String): Nothing? = null
}
