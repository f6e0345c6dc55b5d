/*
 * Sync tests against a local SyncRelayStub, with the app's topic and paste settings pointed at it.
 * The tests read what the app posted, post states the way another device would, and move the app's
 * polling forward by idling Robolectric's main looper. They cover outgoing pushes, the
 * paste-service route for large states, how pulled states meet local edits, and alert
 * de-duplication.
 */
package com.example

import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.lifecycleScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.CloudSyncStatus
import com.example.data.CloudflareBackendSync
import com.example.data.CustomerEntity
import com.example.data.FabricationRecordEntity
import com.example.data.OrderCompletionNotification
import com.example.data.WorkshopDefaults
import com.example.data.WorkshopUserEntity
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SyncJobsTest {
    /**
     * The relay must exist before the rule that reads its URLs, which works because fields are
     * initialised in declaration order.
     */
    private val relay = SyncRelayStub.start(0)
    private val topic = relay.topicUrl("workshop")
    @get:Rule(order = 0) val fresh = FreshAppRule(topic, relay.pasteUrl())
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun stopRelay() = relay.stop()

    private val vm get() = compose.viewModel
    /**
     * The test's own sync client uses the same paste service, so it can build states to post and
     * pull them back.
     */
    private val sync = CloudflareBackendSync(relay.pasteUrl())

    /**
     * The relay returns the topic's history as one JSON object per line, and each object's message
     * field is itself JSON text.
     */
    private fun relayEvents() = URL("$topic/json").readText().lines().filter { it.isNotBlank() }.map { JSONObject(it) }
    private fun lastMessage() = JSONObject(relayEvents().last().getString("message"))

    // Polls the relay from the test thread, letting the app run in between
    private fun awaitRelayEvents(count: Int) {
        // Up to 100 rounds of 100 ms, about 10 s, letting Compose settle between reads.
        repeat(100) { if (relayEvents().size >= count) return; compose.waitForIdle(); Thread.sleep(100) }
        error("the relay never got $count messages")
    }

    private fun postAsOtherDevice(body: String) = (URL(topic).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true
        outputStream.use { it.write(body.toByteArray()) }
        inputStream.use { it.readBytes() }
    }

    private fun postState(customers: List<CustomerEntity>, users: List<WorkshopUserEntity>, notification: OrderCompletionNotification? = null) {
        // Builds the state with the same sync class, with no records and u_remote as the author
        // id, and posts it together with an updatedAt time.
        val state = sync.buildStateJsonObject(customers, emptyList(), users, "u_remote", notification)
        postAsOtherDevice(JSONObject().put("updatedAt", System.currentTimeMillis()).put("state", state).toString())
    }

    private fun awaitSeeded() = compose.awaitState { s -> s.records.size == 1 && s.users.size == 3 }
    /**
     * 1.9 s is just over the app's 1.8 s polling period, so one poll falls due.
     */
    private fun advancePolling() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))

    @Test
    fun changesPushTheFullStateAndOfflineWhenTheRelayIsDown() {
        awaitSeeded()
        val seen = mutableListOf<CloudSyncStatus>()
        // Collects every status, so the brief SYNCING phase is caught even though the status ends
        // up ONLINE.
        compose.activity.lifecycleScope.launch { vm.uiState.collect { seen += it.cloudSyncStatus } }
        compose.runOnUiThread { vm.addNewCustomer("Relay Traders", "", "") }
        awaitRelayEvents(1)
        // Each push carries the whole customer list, not only the change.
        val names = lastMessage().getJSONObject("state").getJSONArray("customers").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("name") } }
        assertTrue(names.contains("Relay Traders"))
        compose.awaitState { it.cloudSyncStatus == CloudSyncStatus.ONLINE }
        assertTrue(seen.contains(CloudSyncStatus.SYNCING))
        compose.runOnUiThread { vm.toggleRecordPaymentStatus(vm.uiState.value.records.single()) }
        awaitRelayEvents(2)
        // The second push reflects the payment toggle on the single sample record.
        assertEquals("PAID", lastMessage().getJSONObject("state").getJSONArray("records").getJSONObject(0).getString("paymentStatus"))
        relay.stop()
        compose.runOnUiThread { vm.addNewCustomer("Offline Traders", "", "") }
        // With the relay stopped the push fails: the status goes OFFLINE, but the new customer is
        // still kept locally.
        compose.awaitState { s -> s.cloudSyncStatus == CloudSyncStatus.OFFLINE && s.customers.any { it.name == "Offline Traders" } }
    }

    @Test
    fun largeStateGoesThroughThePasteService() {
        awaitSeeded()
        val dao = vm.dao
        runBlocking {
            // Twelve copies of the sample plus the original make 13 records, a large enough state
            // for the push to go through the paste service.
            dao.insertRecords((1..12).map { WorkshopDefaults.INITIAL_SAMPLE_RECORD.copy(id = "rec_bulk_$it", createdAt = it.toLong()) })
        }
        compose.runOnUiThread { vm.pushToCloudflareNow() }
        awaitRelayEvents(1)
        val message = lastMessage()
        // The large push carries a paste key instead of the state. Pulling follows the key and
        // gets all 13 records back with their items intact.
        assertTrue(message.has("bytebinKey"))
        assertFalse(message.has("state"))
        val pulled = runBlocking { sync.pullStateFromCloud(topic, "") }!!
        assertEquals(13, pulled.records.size)
        assertEquals(WorkshopDefaults.SAMPLE_ITEMS.size, pulled.records.first { it.id == "rec_bulk_3" }.getParsedItems().size)
    }

    @Test
    fun pulledStateReplacesLocalDataButNotOwnPush() {
        awaitSeeded()
        postState(listOf(CustomerEntity("cust_r", "Remote Works", 1)), listOf(WorkshopUserEntity("u_remote", "Remote", "r@x", "WORKER", "APPROVED")))
        advancePolling()
        compose.waitForText("Remote Works")
        // The pulled state replaces customers and records outright, while users grow from 3 to 4
        // as the remote one is added.
        compose.awaitState { s -> s.customers.map { it.name } == listOf("Remote Works") && s.records.isEmpty() && s.users.size == 4 }
        compose.runOnUiThread { vm.addNewCustomer("Local Works", "", "") }
        compose.awaitState { it.customers.size == 2 && it.cloudSyncStatus == CloudSyncStatus.ONLINE }
        // Written straight to the database, so it is never pushed. The next poll finds only the
        // app's own push and must leave this customer in place.
        runBlocking { vm.dao.insertCustomer(CustomerEntity("cust_x", "Unpushed Works", 3)) }
        advancePolling()
        repeat(10) { compose.waitForIdle(); Thread.sleep(100) }
        assertEquals(listOf("Remote Works", "Local Works", "Unpushed Works"), vm.uiState.value.customers.map { it.name })
    }

    @Test
    fun aSaveMadeWhileAPullWaitsOnTheNetworkIsKept() {
        awaitSeeded()
        // A first remote state, once pulled, leaves no pull on the way while the second is posted
        postState(listOf(CustomerEntity("cust_r", "Remote Works", 1)), WorkshopDefaults.DEFAULT_USERS)
        // Polls until the first remote state has replaced the six customers.
        repeat(100) { if (vm.uiState.value.customers.size != 1) { advancePolling(); compose.waitForIdle(); Thread.sleep(50) } }
        postState(listOf(CustomerEntity("cust_n", "Newer Works", 1)), WorkshopDefaults.DEFAULT_USERS)
        // The relay answers on one thread and inside its own lock, so holding the lock keeps the pull waiting
        synchronized(relay) {
            val dispatcherWaits = { Thread.getAllStackTraces().keys.any { it.name == "HTTP-Dispatcher" && it.state == Thread.State.BLOCKED } }
            // Advances polling until a pull is stuck behind the held lock, which shows a pull is
            // under way when the save happens.
            repeat(100) { if (!dispatcherWaits()) { advancePolling(); Thread.sleep(50) } }
            assertTrue(dispatcherWaits())
            compose.runOnUiThread { vm.addNewCustomer("Saved Works", "", "") }
            compose.awaitState { s -> s.customers.any { it.name == "Saved Works" } }
        }
        // Two posts from the test plus the app's push of the save.
        awaitRelayEvents(3)
        repeat(10) { compose.waitForIdle(); Thread.sleep(100) }
        val names = vm.uiState.value.customers.map { it.name }
        // The late pull brings Newer Works, but the save made during it wins, so the result is the
        // state from before the pull plus Saved Works.
        assertEquals(listOf("Remote Works", "Saved Works"), names)
    }

    @Test
    fun remoteCompletionAlertsOnce() {
        awaitSeeded()
        val notification = OrderCompletionNotification("n_remote", "Sunil", "Sunil ka order complete ho gaya hai!", "4 pcs • 9.00 kg (16 Gauge)", 1L)
        // A remote state that carries a completion shows its banner and exactly one system
        // notification.
        postState(WorkshopDefaults.DEFAULT_CUSTOMERS, WorkshopDefaults.DEFAULT_USERS, notification)
        advancePolling()
        compose.waitForText("Sunil ka order complete ho gaya hai!")
        val manager = shadowOf(compose.activity.getSystemService(NotificationManager::class.java))
        assertEquals(1, manager.allNotifications.size)
        compose.runOnUiThread { vm.dismissNotificationBanner() }
        // The same notification id arrives again with a changed customer list. The list is
        // applied, but neither the banner nor the notification repeats.
        postState(WorkshopDefaults.DEFAULT_CUSTOMERS.take(2), WorkshopDefaults.DEFAULT_USERS, notification)
        advancePolling()
        compose.awaitState { it.customers.size == 2 }
        assertNull(vm.uiState.value.activeNotificationBanner)
        assertEquals(1, manager.allNotifications.size)
    }

    @Test
    fun tappingSyncStatusPullsNowAndIgnoresNonJson() {
        awaitSeeded()
        // A message that isn't JSON is ignored: the tap pulls it and the six customers stay.
        postAsOtherDevice("not json at all")
        compose.onNodeWithTag("sync_status").performClick()
        compose.waitForIdle()
        assertEquals(6, vm.uiState.value.customers.size)
        postState(listOf(CustomerEntity("cust_m", "Manual Works", 1)), emptyList())
        val tappedAt = SystemClock.uptimeMillis()
        compose.onNodeWithTag("sync_status").performClick()
        compose.waitForText("Manual Works")
        // sooner than the 1.8 s polling loop would have brought it
        assertTrue(SystemClock.uptimeMillis() - tappedAt < 1800)
    }
}
