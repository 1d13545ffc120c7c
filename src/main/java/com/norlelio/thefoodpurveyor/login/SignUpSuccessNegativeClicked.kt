/*
 * A no-op callback; invoking it has no effect on any state.
 */
package com.norlelio.thefoodpurveyor.login

internal object SignUpSuccessNegativeClicked : () -> Unit {
    override fun invoke() {
    }
}
