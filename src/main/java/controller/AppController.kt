package controller

import at.billa.service.utils.RouterConfig

/**
 * Opens the app's screens by route.
 */
class AppController(val router: RouterConfig)
