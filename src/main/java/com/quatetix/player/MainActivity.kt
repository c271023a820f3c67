/*
 * Hosts the app's single Compose screen and gates it on media read permission. On creation, if any
 * media permission is already held, it reports true to the library view model. Otherwise it
 * launches a multi-permission request whose callback reports the outcome. The composed content
 * takes its theme from the settings flow and shows the navigation host once the library state
 * records permission, or a request prompt when not loading. Resume state is saved on every stop.
 */
package com.quatetix.player

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.quatetix.player.ui.AuroraNavHost
import com.quatetix.player.ui.LibraryViewModel
import com.quatetix.player.ui.RadioViewModel
import com.quatetix.player.ui.collectAsStateSafe
import com.quatetix.player.ui.theme.AuroraTheme

class MainActivity : ComponentActivity() {

    /**
     * Both view models are created lazily on first access, through factories that receive the
     * application cast to AuroraApp.
     */
    private val viewModel: LibraryViewModel by viewModels {
        LibraryViewModel.Factory(application as AuroraApp)
    }

    private val radioViewModel: RadioViewModel by viewModels {
        RadioViewModel.Factory(application as AuroraApp)
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts. Access
     * counts as granted if any media permission in the result was granted or one is already held,
     * so a refused notification permission alone never blocks the library.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val granted = mediaPermissions().any { result[it] == true } || hasMedia()
        viewModel.onPermissionResult(granted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            val settings by viewModel.settings.collectAsStateSafe()
            AuroraTheme(settings.themeMode, settings.dynamicColor) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    val state by viewModel.state.collectAsStateSafe()
                    // The prompt shows only once loading has finished without permission. While
                    // loading, just the background surface is drawn.
                    if (state.hasPermission) {
                        AuroraNavHost(viewModel, radioViewModel)
                    } else if (!state.loading) {
                        PermissionRequest { requestMediaPermissions() }
                    }
                }
            }
        }
        // Runs after setContent. When a media permission is already held, no request is launched.
        if (hasMedia()) viewModel.onPermissionResult(true) else requestMediaPermissions()
    }

    override fun onStop() {
        // Runs on every stop, before the superclass handling.
        viewModel.saveResumeState()
        super.onStop()
    }

    /** Audio (+video on 13+) media permission set. */
    private fun mediaPermissions(): Array<String> = if (Build.VERSION.SDK_INT >= 33)
        /**
         * Because hasMedia uses any, holding either the audio or the video permission on API 33+
         * is enough.
         */
        arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
    else
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun hasMedia(): Boolean = mediaPermissions().any {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestMediaPermissions() {
        val perms = buildList {
            addAll(mediaPermissions())
            // Notification permission is requested alongside the media set but is never consulted
            // when deciding the granted result.
            if (Build.VERSION.SDK_INT >= 33) add(Manifest.permission.POST_NOTIFICATIONS)
        }
        permissionLauncher.launch(perms.toTypedArray())
    }
}

/**
 * Centered explanation with a button that calls onGrant, which relaunches the permission request.
 */
@Composable
private fun PermissionRequest(onGrant: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Aurora Player needs access to your audio and video files to build your library.",
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        Button(onClick = onGrant, modifier = Modifier.padding(top = 24.dp)) {
            Text("Grant access")
        }
    }
}
