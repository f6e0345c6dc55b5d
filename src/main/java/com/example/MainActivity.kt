/*
 * Starts the app's only activity: it draws edge to edge, asks for the notification permission on a
 * fresh start, then shows the themed Compose root.
 */
package com.example

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // A null savedInstanceState means a first creation, so a rotation does not ask again.
        // Releases before API 33 have no such permission and skip the request.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        // The themed root lambda lives in WorkshopComposables.kt.
        setContent(content = WorkshopComposables.themedAppContent)
    }
}
