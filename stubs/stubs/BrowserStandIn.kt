// Stand-in for the device's browser (under Robolectric no browser is installed): it makes a browser
// resolvable for AppAuth, and answers the sign-in or sign-out request that the app started through
// ActivityCallback: AppAuth's AuthorizationManagementActivity runs as on a device, the browser's
// request goes to the identity provider stand-in, and its redirect comes back as that activity's
// result.
package stubs

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import net.openid.appauth.AuthorizationManagementActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object BrowserStandIn {
    private const val PACKAGE = "stubs.browser"

    fun install() {
        val packageManager = ApplicationProvider.getApplicationContext<Context>().packageManager
        val component = ComponentName(PACKAGE, "$PACKAGE.BrowserActivity")
        shadowOf(packageManager).installPackage(PackageInfo().apply {
            packageName = PACKAGE
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("00"))
        })
        shadowOf(packageManager).addActivityIfNotPresent(component)
        shadowOf(packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /**
     * Answers the request that [activity] started for a result; false if it started none.
     */
    fun answer(activity: Activity): Boolean {
        // the records of plain starts (the browser's own) are passed over
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .firstOrNull { it.intent.component?.className == AuthorizationManagementActivity::class.java.name }
            ?: return false
        val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, started.intent)
            .create().start().resume()
        val browserIntent = shadowOf(management.get()).nextStartedActivity
        val redirect = Uri.parse(open(browserIntent.data!!))
        management.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(activity, redirect)).resume()
        val result = shadowOf(management.get())
        shadowOf(activity).receiveResult(started.intent, result.resultCode, result.resultIntent)
        return true
    }

    /** The browser's request: the Location it is sent on to. */
    private fun open(uri: Uri): String {
        val connection = URL(uri.toString()).openConnection() as HttpsURLConnection
        connection.sslSocketFactory = StubHttpsServer.clientContext.socketFactory
        connection.instanceFollowRedirects = false
        try {
            check(connection.responseCode == 302) { "identity provider answered ${connection.responseCode}" }
            return connection.getHeaderField("Location")
        } finally {
            connection.disconnect()
        }
    }
}
