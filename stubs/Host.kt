/*
 * The start's host part (not app code): what Android does for the app on a device, done here under
 * Robolectric. It registers the stand-ins (media store, radio directory), binds the app's playback
 * service the way the system would, answers the permission prompt as a user would, drives the
 * paused main looper and the clock, and takes screenshots. It creates none of the app's classes:
 * Robolectric builds the application, activity and service from the manifest.
 */
package stubs

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import com.quatetix.player.data.dataStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper

object Host {
    const val MEDIA_DIR = "aurora.media.dir"
    const val RADIO_DIRECTORY = "aurora.radio.directory"
    private const val SESSION_SERVICE = "androidx.media3.session.MediaSessionService"

    val app: Application get() = ApplicationProvider.getApplicationContext()
    var service: ServiceController<out Service>? = null
        private set
    var radio: RadioDirectoryStub? = null
        private set

    /**
     * Serves [mediaDir] through the media store stand-in, starts the radio directory stand-in,
     * binds the playback service and launches the app's launcher activity. With [grant] the media
     * permission prompt is answered yes.
     */
    fun launch(mediaDir: File, grant: Boolean = true): ActivityScenario<Activity> {
        System.setProperty(MEDIA_DIR, mediaDir.absolutePath)
        Robolectric.setupContentProvider(MediaStoreStub::class.java, "media")
        radio = RadioDirectoryStub().also { System.setProperty(RADIO_DIRECTORY, it.baseUrl) }
        bindPlaybackService()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val scenario = ActivityScenario.launch<Activity>(intent)
        idle()
        if (grant) scenario.onActivity { answerPermissions(it, true) }
        idle()
        return scenario
    }

    /** Starts the launcher activity again, as a user reopening the app (the process lives on). */
    fun relaunch(): ActivityScenario<Activity> {
        val scenario = ActivityScenario.launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        idle()
        return scenario
    }

    /** Answers the activity's last permission request as a user would. */
    fun answerPermissions(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        val perms = request.requestedPermissions
        if (granted) shadowOf(app).grantPermissions(*perms)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Delivered as the system delivers it, which also ends the activity's pending request.
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(perms.size) { result })
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, request.requestCode, data)
    }

    /** Binds the manifest's media session service, which Robolectric does not do by itself. */
    private fun bindPlaybackService() {
        val probe = Intent(SESSION_SERVICE).setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(probe, 0).first().serviceInfo.name
        val cn = ComponentName(app.packageName, name)
        val intent = Intent(SESSION_SERVICE).setComponent(cn)
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
        service = controller
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, cn, controller.get().onBind(intent))
    }

    /** Runs the main looper for about [ms] of clock time, letting the player's threads keep up. */
    fun idle(ms: Long = 100) {
        repeat((ms / 10).toInt().coerceAtLeast(1)) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(1)
        }
    }

    /** Idles until [condition] holds, failing after [timeoutMs] of clock time. */
    fun waitUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        var waited = 0L
        while (!condition()) {
            check(waited < timeoutMs) { "condition not met after $timeoutMs ms" }
            idle(10)
            waited += 10
        }
    }

    /** Draws the activity's window into a PNG (dialogs and menus, windows of their own, are left out). */
    fun screenshot(activity: Activity, file: File): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Stops the stand-ins and the service, as the app's process ending would; stored data stays. */
    fun stop() {
        radio?.stop()
        radio = null
        service?.destroy()
        service = null
    }

    /**
     * After a run: [stop], then wipe the app's stored data as an uninstall would (the preferences
     * store is one object for the whole test JVM).
     */
    fun shutdown() {
        stop()
        runBlocking { app.dataStore.edit { it.clear() } }
    }
}
