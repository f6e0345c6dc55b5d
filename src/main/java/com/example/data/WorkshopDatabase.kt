/*
 * Defines the Room database over the three entity tables at schema version 2, and hands out one
 * shared instance through getInstance.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        CustomerEntity::class,
        FabricationRecordEntity::class,
        WorkshopUserEntity::class
    ],
    version = 2,
    exportSchema = true
)
abstract class WorkshopDatabase : RoomDatabase() {
    abstract fun workshopDao(): WorkshopDao

    companion object {
        @Volatile
        private var INSTANCE: WorkshopDatabase? = null

        fun getInstance(context: Context): WorkshopDatabase {
            return INSTANCE ?: synchronized(this) {
                // The value is checked again inside the lock, so a thread that waited returns the
                // instance built by another thread rather than building a second one.
                INSTANCE?.let { return it }
                // With no migrations, a version change drops and recreates the tables, losing
                // local data.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    WorkshopDatabase::class.java,
                    "sample_workshop_room.db"
                )
                    .fallbackToDestructiveMigration(true)
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
