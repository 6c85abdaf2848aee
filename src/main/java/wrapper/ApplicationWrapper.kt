/*
 * Carries the Application object to classes that take it as a dependency.
 */
package wrapper

import android.app.Application

class ApplicationWrapper(val application: Application)
