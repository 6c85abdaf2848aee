/*
 * Wraps the content in MaterialTheme with the light palette and replaces only primary and
 * secondary with the app's colour resources; typography and shapes stay Material defaults.
 */
package app.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import bg.billa.app.R

/** The app's colours for Compose screens. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colors = lightColors(primary = colorResource(R.color.primary), secondary = colorResource(R.color.accent)), content = content)
}
