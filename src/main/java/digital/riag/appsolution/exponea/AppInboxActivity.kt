package digital.riag.appsolution.exponea

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.exponea.sdk.Exponea

/**
 * The Bloomreach app inbox: the list from the inbox provider; a tap shows the message.
 */
class AppInboxActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Exponea.appInboxProvider.getAppInboxListView(this) { message, _ ->
            setContentView(Exponea.appInboxProvider.getAppInboxDetailView(this, message.id))
        })
    }
}
