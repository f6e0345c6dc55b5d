/*
 * Declares the Room queries for the users, customers and fabrication_records tables. Each table
 * has a Flow read, which re-emits when the table changes, a one-shot suspend read, and REPLACE
 * inserts. Customer and record reads are sorted the same way in both forms.
 * replaceFullStateFromCloud runs its clears and inserts in one transaction, so observers see
 * either the old state or the new one.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkshopDao {

    // --- User Methods ---
    @Query("SELECT * FROM workshop_users")
    fun getAllUsersFlow(): Flow<List<WorkshopUserEntity>>

    @Query("SELECT * FROM workshop_users")
    suspend fun getAllUsersList(): List<WorkshopUserEntity>

    /**
     * REPLACE means that inserting a user whose uid already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: WorkshopUserEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsers(users: List<WorkshopUserEntity>)

    // --- Customer Methods ---
    @Query("SELECT * FROM customers ORDER BY orderIndex ASC, name ASC")
    fun getAllCustomersFlow(): Flow<List<CustomerEntity>>

    @Query("SELECT * FROM customers ORDER BY orderIndex ASC, name ASC")
    suspend fun getAllCustomersList(): List<CustomerEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomer(customer: CustomerEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomers(customers: List<CustomerEntity>)

    @Query("DELETE FROM customers WHERE id = :customerId")
    suspend fun deleteCustomerById(customerId: String)

    @Query("DELETE FROM customers")
    suspend fun clearAllCustomers()

    // --- Record Methods ---
    @Query("SELECT * FROM fabrication_records ORDER BY createdAt DESC")
    fun getAllRecordsFlow(): Flow<List<FabricationRecordEntity>>

    @Query("SELECT * FROM fabrication_records ORDER BY createdAt DESC")
    suspend fun getAllRecordsList(): List<FabricationRecordEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecord(record: FabricationRecordEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecords(records: List<FabricationRecordEntity>)

    @Query("DELETE FROM fabrication_records WHERE id = :recordId")
    suspend fun deleteRecordById(recordId: String)

    /**
     * No foreign key links records to customers, so a customer's records stay in the table unless
     * this is called as well.
     */
    @Query("DELETE FROM fabrication_records WHERE customerId = :customerId")
    suspend fun deleteRecordsByCustomerId(customerId: String)

    /**
     * Records carry their own copy of the customer's name, so a rename needs this call to keep
     * those copies matching.
     */
    @Query("UPDATE fabrication_records SET customerName = :newName WHERE customerId = :customerId")
    suspend fun updateCustomerNameInRecords(customerId: String, newName: String)

    @Query("DELETE FROM fabrication_records")
    suspend fun clearAllRecords()

    // Database transaction utility for consistent synchronization of cloud data state
    @Transaction
    suspend fun replaceFullStateFromCloud(
        customers: List<CustomerEntity>,
        records: List<FabricationRecordEntity>,
        users: List<WorkshopUserEntity>
    ) {
        // Customers are cleared before they are refilled; an empty list leaves the table empty,
        // and insert is skipped.
        clearAllCustomers()
        if (customers.isNotEmpty()) {
            insertCustomers(customers)
        }

        clearAllRecords()
        if (records.isNotEmpty()) {
            insertRecords(records)
        }

        // Users are never cleared here, so local users missing from the incoming list remain, and
        // incoming users overwrite existing ones by uid.
        if (users.isNotEmpty()) {
            insertUsers(users)
        }
    }
}
