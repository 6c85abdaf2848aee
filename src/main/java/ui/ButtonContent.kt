/*
 * Supplies button row content that draws the more_vertical_svg drawable at a square size of
 * iconSize, using the model's content description or an empty one when it is null.
 */
package ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

import digital.riag.appsolution.R

import model.IconButtonModel

fun ButtonContent(iconSize: Dp, model: IconButtonModel): @Composable RowScope.() -> Unit =
    {
        Image(
            painter = painterResource(R.drawable.more_vertical_svg),
            contentDescription = model.contentDescription ?: "",
            modifier = Modifier.size(iconSize)
        )
    }
