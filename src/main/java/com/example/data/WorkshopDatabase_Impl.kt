/*
 * Supplies the concrete WorkshopDatabase that Room drives. Its open delegate creates the tables on
 * a fresh file, runs the hooks around a migration, and compares the live schema with the expected
 * one. The identity hash passed to the delegate is the same one written into room_master_table
 * when the tables are created, so a later open can spot a schema that no longer matches. The three
 * table names have to agree across creation, dropping, validation, change tracking and clearing,
 * and the single DAO is built lazily.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

class WorkshopDatabase_Impl : WorkshopDatabase() {
  /**
   * This is built on the first call to workshopDao and reused after that, so every caller shares
   * one DAO tied to this database.
   */
  private val _workshopDao: Lazy<WorkshopDao> = lazy {
    WorkshopDao_Impl(this)
  }


  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 2 matches the @Database annotation, and the first hash is the same string that
    // createAllTables stores in room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "1509bed62fa61f910f170270a4b75305", "8e349fcf5c52522a9013aa3faeb82d78") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The column types and NOT NULL flags here must match the TableInfo entries in
        // onValidateSchema, or a freshly created file would fail validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `customers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `phone` TEXT NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // customerId and customerName are plain text with no foreign key, so nothing in the schema
        // stops a record from pointing at a deleted customer.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `fabrication_records` (`id` TEXT NOT NULL, `customerId` TEXT NOT NULL, `customerName` TEXT NOT NULL, `date` TEXT NOT NULL, `time` TEXT NOT NULL, `itemName` TEXT NOT NULL, `gauge` TEXT NOT NULL, `itemsJson` TEXT NOT NULL, `totalPieces` INTEGER NOT NULL, `totalWeight` REAL NOT NULL, `ratePerKg` REAL NOT NULL, `paymentStatus` TEXT NOT NULL, `orderStatus` TEXT NOT NULL, `notes` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `workshop_users` (`uid` TEXT NOT NULL, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `role` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`uid`))")
        // The identity hash lives in a single fixed row, and INSERT OR REPLACE overwrites that row
        // whenever the tables are created again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1509bed62fa61f910f170270a4b75305')")
      }

      // Only the three entity tables are dropped; room_master_table stays, and its hash row is
      // replaced on the next createAllTables.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `customers`")
        connection.execSQL("DROP TABLE IF EXISTS `fabrication_records`")
        connection.execSQL("DROP TABLE IF EXISTS `workshop_users`")
      }

      // Nothing extra runs after the first creation, because every table comes from
      // createAllTables.
      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up change tracking on the opened connection, so Flow queries learn when these
        // tables are written.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Removes full-text-search sync triggers before migrating; none of the tables created here
        // is a full-text-search table.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Checks customers, then fabrication_records, then workshop_users, and stops at the first
      // mismatch with a failed result whose message shows the expected and found layouts. It
      // returns success only when all three tables match.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCustomers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are: true for NOT NULL, 1 for id being the first primary-key column, and
        // null for no default value. Every other column passes 0 because it is not part of the
        // key.
        _columnsCustomers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCustomers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCustomers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCustomers: TableInfo = TableInfo("customers", _columnsCustomers, _foreignKeysCustomers, _indicesCustomers)
        // read loads the live table's columns, foreign keys and indices from the file, so the
        // comparison below checks the real schema against the expected one.
        val _existingCustomers: TableInfo = read(connection, "customers")
        // For example, if the file's customers table lacked the phone column, the column maps
        // would differ and the open would fail with this message.
        if (!_infoCustomers.equals(_existingCustomers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |customers(com.example.data.CustomerEntity).
              | Expected:
              |""".trimMargin() + _infoCustomers + """
              |
              | Found:
              |""".trimMargin() + _existingCustomers)
        }
        val _columnsFabricationRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFabricationRecords.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("customerId", TableInfo.Column("customerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("customerName", TableInfo.Column("customerName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("time", TableInfo.Column("time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("itemName", TableInfo.Column("itemName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("gauge", TableInfo.Column("gauge", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("itemsJson", TableInfo.Column("itemsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("totalPieces", TableInfo.Column("totalPieces", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("totalWeight", TableInfo.Column("totalWeight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("ratePerKg", TableInfo.Column("ratePerKg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("paymentStatus", TableInfo.Column("paymentStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("orderStatus", TableInfo.Column("orderStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("createdBy", TableInfo.Column("createdBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFabricationRecords.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFabricationRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFabricationRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFabricationRecords: TableInfo = TableInfo("fabrication_records", _columnsFabricationRecords, _foreignKeysFabricationRecords, _indicesFabricationRecords)
        val _existingFabricationRecords: TableInfo = read(connection, "fabrication_records")
        // Any difference in the sixteen record columns, such as totalWeight stored as INTEGER
        // instead of REAL, fails here.
        if (!_infoFabricationRecords.equals(_existingFabricationRecords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |fabrication_records(com.example.data.FabricationRecordEntity).
              | Expected:
              |""".trimMargin() + _infoFabricationRecords + """
              |
              | Found:
              |""".trimMargin() + _existingFabricationRecords)
        }
        val _columnsWorkshopUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWorkshopUsers.put("uid", TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkshopUsers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkshopUsers.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkshopUsers.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkshopUsers.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWorkshopUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWorkshopUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWorkshopUsers: TableInfo = TableInfo("workshop_users", _columnsWorkshopUsers, _foreignKeysWorkshopUsers, _indicesWorkshopUsers)
        val _existingWorkshopUsers: TableInfo = read(connection, "workshop_users")
        if (!_infoWorkshopUsers.equals(_existingWorkshopUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |workshop_users(com.example.data.WorkshopUserEntity).
              | Expected:
              |""".trimMargin() + _infoWorkshopUsers + """
              |
              | Found:
              |""".trimMargin() + _existingWorkshopUsers)
        }
        // This is reached only when all three tables matched their expected layouts.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no full-text-search shadow tables and no views,
    // so only the three named tables are tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "customers", "fabrication_records", "workshop_users")
  }

  public override fun clearAllTables() {
    // The false flag fits the schema, since none of these tables declares foreign keys.
    super.performClear(false, "customers", "fabrication_records", "workshop_users")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The converter classes the DAO requires are reported by WorkshopDao_Impl, keyed by the DAO
    // interface.
    _typeConvertersMap.put(WorkshopDao::class, WorkshopDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // No auto-migration specs are declared, so this set stays empty.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // With no auto-migrations, schema upgrades rely on the destructive fallback set in
    // getInstance.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same lazily created DAO.
   */
  public override fun workshopDao(): WorkshopDao = _workshopDao.value
}
