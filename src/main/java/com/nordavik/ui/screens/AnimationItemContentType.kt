package com.nordavik.ui.screens

import kotlin.jvm.internal.Lambda

internal class AnimationItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * Rows whose content types are equal can reuse each other's composition.
     */
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType.invoke(item)
    }
}
