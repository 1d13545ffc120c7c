/*
 * Callback for a picked birth date: stores it, marks it shown, formats it as day, short month and
 * year, then rechecks Next.
 */
package com.norlelio.thefoodpurveyor.login

import com.norlelio.thefoodpurveyor.tools.toString
import java.util.Date

class SignUpDateSelected(private val viewModel: SignUpFormViewModel): (Date) -> Unit {

    override fun invoke(it: Date) {
        viewModel.dobDate.value = it
        viewModel.isDisplayDate.value = true
        // A date equal to the view model's creation instant leaves the formatted text as it was,
        // though the date and the shown flag are still set.
        if(it != viewModel.currentDate) {
            viewModel.formattedDobDate.value = it.toString("d MMM yyyy")
        }
        viewModel.checkIsEnableNext()
    }
}
