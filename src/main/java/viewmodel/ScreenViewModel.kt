package viewmodel

import androidx.lifecycle.ViewModel
import devsettings.DeveloperSettingsRepo
import resource.ResourceProvider

/**
 * A screen's state: its texts and the backend environment it runs against.
 */
class ScreenViewModel(val resources: ResourceProvider, val developerSettings: DeveloperSettingsRepo) : ViewModel()
