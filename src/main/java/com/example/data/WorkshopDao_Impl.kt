package com.example.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
public class WorkshopDao_Impl(
  __db: RoomDatabase,
) : WorkshopDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCustomerEntity: EntityInsertAdapter<CustomerEntity>

  private val __insertAdapterOfFabricationRecordEntity: EntityInsertAdapter<FabricationRecordEntity>

  private val __insertAdapterOfWorkshopUserEntity: EntityInsertAdapter<WorkshopUserEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCustomerEntity = object : EntityInsertAdapter<CustomerEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `customers` (`id`,`name`,`orderIndex`,`phone`,`notes`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.orderIndex.toLong())
        statement.bindText(4, entity.phone)
        statement.bindText(5, entity.notes)
      }
    }
    this.__insertAdapterOfFabricationRecordEntity = object :
        EntityInsertAdapter<FabricationRecordEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `fabrication_records` (`id`,`customerId`,`customerName`,`date`,`time`,`itemName`,`gauge`,`itemsJson`,`totalPieces`,`totalWeight`,`ratePerKg`,`paymentStatus`,`orderStatus`,`notes`,`createdBy`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FabricationRecordEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.customerId)
        statement.bindText(3, entity.customerName)
        statement.bindText(4, entity.date)
        statement.bindText(5, entity.time)
        statement.bindText(6, entity.itemName)
        statement.bindText(7, entity.gauge)
        statement.bindText(8, entity.itemsJson)
        statement.bindLong(9, entity.totalPieces.toLong())
        statement.bindDouble(10, entity.totalWeight)
        statement.bindDouble(11, entity.ratePerKg)
        statement.bindText(12, entity.paymentStatus)
        statement.bindText(13, entity.orderStatus)
        statement.bindText(14, entity.notes)
        statement.bindText(15, entity.createdBy)
        statement.bindLong(16, entity.createdAt)
      }
    }
    this.__insertAdapterOfWorkshopUserEntity = object : EntityInsertAdapter<WorkshopUserEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `workshop_users` (`uid`,`name`,`email`,`role`,`status`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WorkshopUserEntity) {
        statement.bindText(1, entity.uid)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.email)
        statement.bindText(4, entity.role)
        statement.bindText(5, entity.status)
      }
    }
  }

  public override suspend fun insertCustomers(customers: List<CustomerEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerEntity.insert(_connection, customers)
  }

  public override suspend fun insertCustomer(customer: CustomerEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerEntity.insert(_connection, customer)
  }

  public override suspend fun insertRecord(record: FabricationRecordEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFabricationRecordEntity.insert(_connection, record)
  }

  public override suspend fun insertRecords(records: List<FabricationRecordEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFabricationRecordEntity.insert(_connection, records)
  }

  public override suspend fun insertUsers(users: List<WorkshopUserEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWorkshopUserEntity.insert(_connection, users)
  }

  public override suspend fun insertUser(user: WorkshopUserEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWorkshopUserEntity.insert(_connection, user)
  }

  public override suspend fun replaceFullStateFromCloud(
    customers: List<CustomerEntity>,
    records: List<FabricationRecordEntity>,
    users: List<WorkshopUserEntity>,
  ): Unit = performInTransactionSuspending(__db) {
    super@WorkshopDao_Impl.replaceFullStateFromCloud(customers, records, users)
  }

  public override fun getAllCustomersFlow(): Flow<List<CustomerEntity>> {
    val _sql: String = "SELECT * FROM customers ORDER BY orderIndex ASC, name ASC"
    return createFlow(__db, false, arrayOf("customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<CustomerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _item = CustomerEntity(_tmpId,_tmpName,_tmpOrderIndex,_tmpPhone,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllCustomersList(): List<CustomerEntity> {
    val _sql: String = "SELECT * FROM customers ORDER BY orderIndex ASC, name ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<CustomerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _item = CustomerEntity(_tmpId,_tmpName,_tmpOrderIndex,_tmpPhone,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllRecordsFlow(): Flow<List<FabricationRecordEntity>> {
    val _sql: String = "SELECT * FROM fabrication_records ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("fabrication_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfItemName: Int = getColumnIndexOrThrow(_stmt, "itemName")
        val _columnIndexOfGauge: Int = getColumnIndexOrThrow(_stmt, "gauge")
        val _columnIndexOfItemsJson: Int = getColumnIndexOrThrow(_stmt, "itemsJson")
        val _columnIndexOfTotalPieces: Int = getColumnIndexOrThrow(_stmt, "totalPieces")
        val _columnIndexOfTotalWeight: Int = getColumnIndexOrThrow(_stmt, "totalWeight")
        val _columnIndexOfRatePerKg: Int = getColumnIndexOrThrow(_stmt, "ratePerKg")
        val _columnIndexOfPaymentStatus: Int = getColumnIndexOrThrow(_stmt, "paymentStatus")
        val _columnIndexOfOrderStatus: Int = getColumnIndexOrThrow(_stmt, "orderStatus")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "createdBy")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<FabricationRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FabricationRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpItemName: String
          _tmpItemName = _stmt.getText(_columnIndexOfItemName)
          val _tmpGauge: String
          _tmpGauge = _stmt.getText(_columnIndexOfGauge)
          val _tmpItemsJson: String
          _tmpItemsJson = _stmt.getText(_columnIndexOfItemsJson)
          val _tmpTotalPieces: Int
          _tmpTotalPieces = _stmt.getLong(_columnIndexOfTotalPieces).toInt()
          val _tmpTotalWeight: Double
          _tmpTotalWeight = _stmt.getDouble(_columnIndexOfTotalWeight)
          val _tmpRatePerKg: Double
          _tmpRatePerKg = _stmt.getDouble(_columnIndexOfRatePerKg)
          val _tmpPaymentStatus: String
          _tmpPaymentStatus = _stmt.getText(_columnIndexOfPaymentStatus)
          val _tmpOrderStatus: String
          _tmpOrderStatus = _stmt.getText(_columnIndexOfOrderStatus)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedBy: String
          _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = FabricationRecordEntity(_tmpId,_tmpCustomerId,_tmpCustomerName,_tmpDate,_tmpTime,_tmpItemName,_tmpGauge,_tmpItemsJson,_tmpTotalPieces,_tmpTotalWeight,_tmpRatePerKg,_tmpPaymentStatus,_tmpOrderStatus,_tmpNotes,_tmpCreatedBy,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllRecordsList(): List<FabricationRecordEntity> {
    val _sql: String = "SELECT * FROM fabrication_records ORDER BY createdAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfItemName: Int = getColumnIndexOrThrow(_stmt, "itemName")
        val _columnIndexOfGauge: Int = getColumnIndexOrThrow(_stmt, "gauge")
        val _columnIndexOfItemsJson: Int = getColumnIndexOrThrow(_stmt, "itemsJson")
        val _columnIndexOfTotalPieces: Int = getColumnIndexOrThrow(_stmt, "totalPieces")
        val _columnIndexOfTotalWeight: Int = getColumnIndexOrThrow(_stmt, "totalWeight")
        val _columnIndexOfRatePerKg: Int = getColumnIndexOrThrow(_stmt, "ratePerKg")
        val _columnIndexOfPaymentStatus: Int = getColumnIndexOrThrow(_stmt, "paymentStatus")
        val _columnIndexOfOrderStatus: Int = getColumnIndexOrThrow(_stmt, "orderStatus")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "createdBy")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<FabricationRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FabricationRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpItemName: String
          _tmpItemName = _stmt.getText(_columnIndexOfItemName)
          val _tmpGauge: String
          _tmpGauge = _stmt.getText(_columnIndexOfGauge)
          val _tmpItemsJson: String
          _tmpItemsJson = _stmt.getText(_columnIndexOfItemsJson)
          val _tmpTotalPieces: Int
          _tmpTotalPieces = _stmt.getLong(_columnIndexOfTotalPieces).toInt()
          val _tmpTotalWeight: Double
          _tmpTotalWeight = _stmt.getDouble(_columnIndexOfTotalWeight)
          val _tmpRatePerKg: Double
          _tmpRatePerKg = _stmt.getDouble(_columnIndexOfRatePerKg)
          val _tmpPaymentStatus: String
          _tmpPaymentStatus = _stmt.getText(_columnIndexOfPaymentStatus)
          val _tmpOrderStatus: String
          _tmpOrderStatus = _stmt.getText(_columnIndexOfOrderStatus)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedBy: String
          _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = FabricationRecordEntity(_tmpId,_tmpCustomerId,_tmpCustomerName,_tmpDate,_tmpTime,_tmpItemName,_tmpGauge,_tmpItemsJson,_tmpTotalPieces,_tmpTotalWeight,_tmpRatePerKg,_tmpPaymentStatus,_tmpOrderStatus,_tmpNotes,_tmpCreatedBy,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllUsersFlow(): Flow<List<WorkshopUserEntity>> {
    val _sql: String = "SELECT * FROM workshop_users"
    return createFlow(__db, false, arrayOf("workshop_users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<WorkshopUserEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WorkshopUserEntity
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          _item = WorkshopUserEntity(_tmpUid,_tmpName,_tmpEmail,_tmpRole,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllUsersList(): List<WorkshopUserEntity> {
    val _sql: String = "SELECT * FROM workshop_users"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<WorkshopUserEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WorkshopUserEntity
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          _item = WorkshopUserEntity(_tmpUid,_tmpName,_tmpEmail,_tmpRole,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteCustomerById(customerId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM customers WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, customerId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun clearAllCustomers(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM customers"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteRecordById(recordId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM fabrication_records WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, recordId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteRecordsByCustomerId(customerId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM fabrication_records WHERE customerId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, customerId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun updateCustomerNameInRecords(customerId: String, newName: String):
      Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE fabrication_records SET customerName = ? WHERE customerId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, newName)
      _argIndex = 2
      _stmt.bindText(_argIndex, customerId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun clearAllRecords(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM fabrication_records"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
