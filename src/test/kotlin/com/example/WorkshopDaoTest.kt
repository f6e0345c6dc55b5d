package com.example

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.CustomerEntity
import com.example.data.WorkshopDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class WorkshopDaoTest {
    @Test
    fun customersSharingAnIndexComeByName() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), WorkshopDatabase::class.java).build()
        val dao = db.workshopDao()
        dao.insertCustomers(listOf(CustomerEntity("c1", "Zeta", 2), CustomerEntity("c2", "Alpha", 2), CustomerEntity("c3", "Mid", 1)))
        assertEquals(listOf("Mid", "Alpha", "Zeta"), dao.getAllCustomersList().map { it.name })
        db.close()
    }
}
