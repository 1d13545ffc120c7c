/*
 * Holds an icon drawable, a label and a click action for one reward button.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.annotation.DrawableRes

data class RewardButton(
	@DrawableRes val iconResId: Int,
	val text: String,
	val onClickButton: ()->Unit
)
