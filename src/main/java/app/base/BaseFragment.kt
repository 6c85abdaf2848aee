package app.base

import androidx.fragment.app.Fragment

/** Base of the app's Compose pages. */
abstract class BaseFragment : Fragment()
