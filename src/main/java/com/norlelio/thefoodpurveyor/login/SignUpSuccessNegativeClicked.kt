package com.norlelio.thefoodpurveyor.login

import kotlin.jvm.internal.Lambda

/**
 * Empty no-argument callback; invoking it has no effect.
 */
internal object SignUpSuccessNegativeClicked : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
    }
}
