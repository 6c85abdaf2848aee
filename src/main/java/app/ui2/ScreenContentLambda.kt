/*
 * Captures every argument of a text content call so a composer can run it later as a function of a
 * ComposerHandle and an Int. On invoke, id 0 routes to TextContent.render and any other id to
 * TextContent.renderAlternate. Both receive the stored values, the composer, adjusted change flags
 * and the stored default flags.
 */
package app.ui2

import common.TextContent
import compat.ChangedFlags
import composer.ComposerHandle
import decoration.BorderSpec
import decoration.ElevationSpec
import decoration.ShapeSpec
import input.KeyboardOptionsSpec
import kotlin.jvm.functions.Function2
import modifiers.ModifierSpec
import styling.TextStyleSpec

class ScreenContentLambda(
	val text: String,
	val color: Long,
	val textStyle: TextStyleSpec,
	val contentColor: Long,
	val shape: ShapeSpec,
	val border: BorderSpec,
	val elevation: ElevationSpec,
	val modifier: ModifierSpec,
	val maxLines: Int,
	val keyboardOptions: KeyboardOptionsSpec,
	val changedFlags: Int,
	val defaultFlags: Int,
	val id: Int
) : Function2<ComposerHandle, Int, Unit> {

	// id selects which of the two content functions is called.
	override fun invoke(composer: ComposerHandle, changed: Int): Unit
	{
		when (id) {
			// Or-ing with 1 sets the lowest bit before ChangedFlags.update, so changedFlags 6
			// becomes 7, and 7 stays 7.
			0 -> TextContent.render(text, color, textStyle, contentColor, shape, border, elevation, modifier, maxLines, keyboardOptions, composer, ChangedFlags.update(changedFlags or 1), defaultFlags)
			else -> TextContent.renderAlternate(text, color, textStyle, contentColor, shape, border, elevation, modifier, maxLines, keyboardOptions, composer, ChangedFlags.update(changedFlags or 1), defaultFlags)
		}
		return
	}
}
