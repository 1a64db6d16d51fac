package com.lorvira.sunsetiptvbox.callback

/** The answer of Common.showPasswordDialog. */
interface CustomKeyboardCallbackListener {
    fun onSubmitButtonPressed()
    fun onCancelButtonPressed()
}
