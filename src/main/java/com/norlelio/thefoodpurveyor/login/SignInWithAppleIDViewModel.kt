/*
 * Holds no state or logic; the Apple ID sign-in screen only obtains an instance.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.ViewModel

class SignInWithAppleIDViewModel : ViewModel() {


}
