package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

// The README's start command: starts the sync stand-in, launches MainActivity under Robolectric and
// prints what the home screen shows. Not a test; surefire runs it only when named with -Dtest=StartApp.
@RunWith(AndroidJUnit4::class)
class StartApp {
    // The sync relay and paste service stand-in, with the app's two sync settings pointed at it
    private val relay = SyncRelayStub.start(0)
    @get:Rule(order = 0) val fresh = FreshAppRule(relay.topicUrl("workshop"), relay.pasteUrl())
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showHomeScreen() {
        compose.waitForText("Total: 18 pcs")
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        relay.stop()
    }
}
