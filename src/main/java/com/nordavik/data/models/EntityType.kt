/*
 * Kinds of world entity; WorldDao filters and deletes rows by this.
 */
package com.nordavik.data.models

enum class EntityType { 
    PET, BALL, FOOD, POOP, TOY, SPARKLE 
}
