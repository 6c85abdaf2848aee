package digital.riag.appsolution.loginint.presentation

import at.billa.service.activity.LoginActivity

/**
 * The sign-in that the tabbed screen's website links open: the app's login screen.
 */
class LoginIntActivity : LoginActivity()
