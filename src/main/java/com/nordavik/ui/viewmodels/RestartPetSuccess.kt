/*
 * Reports a successful pet restart with a message naming the new pet.
 */
package com.nordavik.ui.viewmodels

suspend fun MainViewModel.restartPetSuccess(name: String) {
            addMessage("Started new pet: $name")
}
