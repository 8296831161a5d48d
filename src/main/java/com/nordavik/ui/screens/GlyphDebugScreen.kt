/*
 * Displays a diagnostic screen that checks whether the app's toy service and the Glyph matrix
 * manager are set up, and lets the user trigger each one by hand. On first composition a launched
 * effect runs a fixed sequence of checks (service declaration and metadata, manager lookup,
 * permission, intent resolution) and publishes all their result lines at once into debugInfo. Two
 * buttons later append their own result lines to the same list and set isServiceRunning or
 * glyphManager, which drive the card titles. When the screen leaves composition, a disposable
 * effect turns off and releases whichever manager the test button stored.
 */
package com.nordavik.ui.screens

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.taltato.ketchum.GlyphMatrixManager
import kotlinx.coroutines.launch

/**
 * Comprehensive debug screen for Glyph Matrix issues
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GlyphDebugScreen(
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Ordered result lines shown in the Debug Info card; each writer assigns a new list (the
    // effect assigns its finished list, the buttons use +) so Compose sees a state change and
    // recomposes.
    var debugInfo by remember { mutableStateOf<List<String>>(emptyList()) }
    // Set true only after a startService call returns without throwing; it records that call
    // rather than the service's live state.
    var isServiceRunning by remember { mutableStateOf(false) }
    // Holds a manager only after the Test Manager button succeeds; the startup check does not
    // store its instance, so cleanup acts only on a button-obtained manager.
    var glyphManager by remember { mutableStateOf<GlyphMatrixManager?>(null) }

    // Cleanup on screen dispose
    DisposableEffect(Unit) {
        // With a Unit key the effect is not restarted by recomposition, so this runs once, when
        // the screen leaves composition.
        onDispose {
            glyphManager?.let { manager ->
                manager.turnOff()
                manager.unInit()
            }
            glyphManager = null
        }
    }

    // Keyed on Unit, so the checks run once per entry into composition; results go into a local
    // list and are assigned at the end, so the card stays empty until all four checks finish.
    LaunchedEffect(Unit) {
        val info = mutableListOf<String>()
        
        // Check Toy Service
        try {
            // getServiceInfo throws when the component is not declared, which lands in the catch
            // below and yields a single ✗ line instead of two ✓ lines, or five when metadata is
            // present.
            val serviceInfo = context.packageManager.getServiceInfo(
                ComponentName(context, "com.nordavik.glyph.NordaVikToyService"),
                PackageManager.GET_META_DATA
            )
            info.add("✓ Service found: ${serviceInfo.name}")
            info.add("✓ Exported: ${serviceInfo.exported}")
            
            // metaData is null when the service declares no meta-data entries, and then the three
            // toy lines are skipped; a missing key shows as "Not set" or 0 through the defaults.
            serviceInfo.metaData?.let { meta ->
                info.add("✓ Toy name: ${meta.getString("com.taltato.glyph.toy.name", "Not set")}")
                info.add("✓ Long press: ${meta.getInt("com.taltato.glyph.toy.longpress", 0)}")
                info.add("✓ AOD support: ${meta.getInt("com.taltato.glyph.toy.aod_support", 0)}")
            }
        } catch (e: Exception) {
            info.add("✗ Service not found: ${e.message}")
        }
        
        // Check GlyphMatrixManager
        try {
            // This instance is only probed and then dropped; it is not assigned to glyphManager,
            // so the manager card still reads "not obtained".
            val manager = GlyphMatrixManager.getInstance(context)
            if (manager != null) {
                info.add("✓ GlyphMatrixManager available")
            } else {
                info.add("✗ GlyphMatrixManager is null")
            }
        } catch (e: Exception) {
            info.add("✗ GlyphMatrixManager error: ${e.message}")
        }
        
        // Check permissions
        val permissionStatus = context.checkSelfPermission("com.taltato.ketchum.permission.ENABLE")
        // Any result other than PERMISSION_GRANTED is reported as not granted.
        info.add(if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            "✓ Glyph permission granted"
        } else {
            "✗ Glyph permission not granted"
        })
        
        // Check service resolution
        try {
            // setPackage limits resolution to this app, so the check passes only if one of its own
            // services has an intent filter for this action.
            val intent = Intent("com.taltato.glyph.TOY").apply {
                setPackage(context.packageName)
            }
            // A null result means no service in this package matched the intent.
            val resolveInfo = context.packageManager.resolveService(intent, 0)
            if (resolveInfo != null) {
                info.add("✓ Service can be resolved")
            } else {
                info.add("✗ Service cannot be resolved")
            }
        } catch (e: Exception) {
            info.add("✗ Service resolution error: ${e.message}")
        }
        
        // A single assignment, so the four checks appear together and in the order they ran.
        debugInfo = info
    }

    // The Scaffold padding is applied before the scroll modifier so content starts below the top
    // bar; the inner 16.dp padding then sits inside the scrolling area.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "Zurück"
                        )
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Debug Info
            Card {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "Debug Info",
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Startup check lines come first, followed by button results in the order the
                    // buttons were pressed.
                    debugInfo.forEach { line ->
                        Text(
                            text = line,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
            
            // Service Status
            Card {
                Column(modifier = Modifier.padding(16.dp)) {
                    // The title reflects only whether a start call has succeeded on this screen.
                    Text(
                        text = if (isServiceRunning) "Service running" else "Service not running",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Button(
                        onClick = {
                            scope.launch {
                                try {
                                    val intent = Intent("com.taltato.glyph.TOY").apply {
                                        setPackage(context.packageName)
                                    }
                                    // This uses the same action and package as the resolution
                                    // check. An exception from startService is caught below and
                                    // appended as a ✗ line. Each successful press appends another
                                    // ✓ line.
                                    context.startService(intent)
                                    isServiceRunning = true
                                    debugInfo = debugInfo + "✓ Service started successfully"
                                } catch (e: Exception) {
                                    debugInfo = debugInfo + "✗ Service start failed: ${e.message}"
                                }
                            }
                        }
                    ) {
                        Text("Test Service")
                    }
                }
            }
            
            // GlyphMatrixManager Test
            Card {
                Column(modifier = Modifier.padding(16.dp)) {
                    // The title follows glyphManager, so it changes only after the Test Manager
                    // button stores an instance.
                    Text(
                        text = if (glyphManager != null) "GlyphMatrixManager ready" else "GlyphMatrixManager not obtained",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Button(
                        onClick = {
                            scope.launch {
                                try {
                                    // Each press calls getInstance again and overwrites
                                    // glyphManager on success; on null or an exception the
                                    // previously stored manager is kept.
                                    val manager = GlyphMatrixManager.getInstance(context)
                                    if (manager != null) {
                                        glyphManager = manager
                                        debugInfo = debugInfo + "✓ GlyphMatrixManager obtained"
                                    } else {
                                        debugInfo = debugInfo + "✗ GlyphMatrixManager is null"
                                    }
                                } catch (e: Exception) {
                                    debugInfo = debugInfo + "✗ GlyphMatrixManager error: ${e.message}"
                                }
                            }
                        }
                    ) {
                        Text("Test Manager")
                    }
                }
            }
            
            // Nordavik Info
            Text(
                text = "From Berlin with love 💙",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
