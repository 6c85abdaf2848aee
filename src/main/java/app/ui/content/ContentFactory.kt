package app.ui.content

import androidx.fragment.app.Fragment

/** Makes the content page of a screen. */
class ContentFactory(val create: () -> Fragment)
