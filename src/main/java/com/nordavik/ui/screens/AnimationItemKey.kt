package com.nordavik.ui.screens

import kotlin.jvm.internal.Lambda

internal class AnimationItemKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * LazyColumn requires distinct keys, so key must never map two items to equal values.
     */
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(item)
    }
}
