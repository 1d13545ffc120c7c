package com.norlelio.thefoodpurveyor.login

import kotlin.jvm.internal.Lambda

/**
 * No-op callback with no arguments; invoking it changes no state.
 */
internal object SignUpEmailInUseNegativeClicked : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
    }
}
