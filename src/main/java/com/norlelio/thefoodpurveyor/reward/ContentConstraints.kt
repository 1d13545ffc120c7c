package com.norlelio.thefoodpurveyor.reward

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions

// Places an element below the content, keeping a bottom margin to the parent.
internal class ContentConstraints(
    private val content: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {

    /**
     * Lets an instance be passed straight to constrainAs as the constraint block.
     */
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.top.linkTo(content.bottom)
        // The gap is twice the large dimension, e.g. 32.dp if large is 16.dp.
        constrainScope.bottom.linkTo(
            constrainScope.parent.bottom,
            margin = defaultDimensions.large + defaultDimensions.large,
        )
    }
}
