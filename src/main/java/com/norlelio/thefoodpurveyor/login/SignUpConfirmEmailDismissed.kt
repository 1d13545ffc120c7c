/*
 * A no-op callback: invoking it changes no state and returns nothing.
 */
package com.norlelio.thefoodpurveyor.login

internal object SignUpConfirmEmailDismissed : () -> Unit {
    override fun invoke() {
    }
}
