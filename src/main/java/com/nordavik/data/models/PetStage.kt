/*
 * Lists the lifecycle stages stored on a Pet, which defaults to EGG.
 */
package com.nordavik.data.models

/**
 * Pet lifecycle stages
 */
enum class PetStage {
    EGG,
    BABY,
    CHILD,
    TEEN,
    ADULT,
    LEAVING,
    EXPLODED
}
