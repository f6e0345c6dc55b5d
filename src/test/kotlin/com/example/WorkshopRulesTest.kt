package com.example

import com.example.data.CloudSyncStatus
import com.example.data.FabricationRecordEntity
import com.example.data.OrderCompletionNotification
import com.example.data.SizeItem
import com.example.data.WorkshopDefaults
import com.example.data.parseSizeItemsJson
import org.junit.Assert.assertEquals
import org.junit.Test

class WorkshopRulesTest {
    private val batch = listOf(SizeItem(length = 98.0, width = 13.0, quantity = 2))

    @Test
    fun gaugeThicknessFirstMatchWinsAndUnknownFallsBackTo18() {
        val w = { gauge: String -> WorkshopDefaults.calculateBatchTopCoverWeight(batch, gauge) }
        assertEquals(15.61, w("18 Gauge"), 0.0)
        assertEquals(15.61, w("10 Gauge"), 0.0)
        assertEquals(34.07, w("12 Gauge"), 0.0)
        // "20/14" holds both numbers: 14 is tested first, so it wins
        assertEquals(w("14 Gauge"), w("20/14 Gauge"), 0.0)
        assertEquals(0.0, WorkshopDefaults.calculateBatchTopCoverWeight(listOf(SizeItem(length = 98.0, width = 0.0, quantity = 2)), "18 Gauge"), 0.0)
    }

    @Test
    fun blankOrMalformedSizeJsonParsesToNothing() {
        assertEquals(emptyList<SizeItem>(), parseSizeItemsJson(" "))
        assertEquals(emptyList<SizeItem>(), parseSizeItemsJson("{not json"))
        assertEquals(listOf(0.0, 1), parseSizeItemsJson("[{\"length\":5}]").single().let { listOf(it.width, it.quantity) })
    }

    @Test
    fun billIsZeroWithoutAPositiveRate() {
        val rec = FabricationRecordEntity("r", "c", "C", "d", "t", itemsJson = "[]", totalPieces = 1, totalWeight = 10.005)
        assertEquals(0.0, rec.getTotalBillAmount(), 0.0)
        assertEquals(0.0, rec.copy(ratePerKg = -5.0).getTotalBillAmount(), 0.0)
        assertEquals(750.38, rec.copy(ratePerKg = 75.0).getTotalBillAmount(), 0.0)
    }

    @Test
    fun uiStateAssemblesWithNoActiveUserAndNoBackendUrl() {
        val users = WorkshopDefaults.DEFAULT_USERS
        val state = kotlinx.coroutines.runBlocking {
            com.example.ui.assembleWorkshopUiState(
                Pair(Pair(Triple(emptyList(), emptyList(), Triple(users, "", null)), listOf(false, null, CloudSyncStatus.ONLINE, null, false)), listOf(true, false, false, null, null)),
                Pair(OrderCompletionNotification("n", "C", "m", "d", 1L), null)
            )
        }
        assertEquals(users.first(), state.activeUser)
        assertEquals("", state.cloudflareApiUrl)
    }
}

class CloudParseTest {
    private val sync = com.example.data.CloudflareBackendSync()

    @Test
    fun stateWithoutCustomersFallsBackToDefaults() {
        val parsed = sync.parseCloudOrBackupJson("{\"state\":{\"records\":[]}}", "ev1")!!
        assertEquals(WorkshopDefaults.DEFAULT_CUSTOMERS, parsed.customers)
        assertEquals(WorkshopDefaults.DEFAULT_USERS, parsed.users)
    }

    @Test
    fun recordWithoutItemsButWithSizeGivesOneRow() {
        val parsed = sync.parseCloudOrBackupJson("{\"records\":[{\"id\":\"r1\",\"length\":98,\"width\":13,\"quantity\":2}]}")!!
        val item = parsed.records.single().getParsedItems().single()
        assertEquals(listOf(98.0, 13.0, 2.0), listOf(item.length, item.width, item.quantity.toDouble()))
        assertEquals(2, parsed.records.single().totalPieces)
    }

    @Test
    fun nonJsonGivesNoState() {
        assertEquals(null, sync.parseCloudOrBackupJson("not json"))
    }
}
