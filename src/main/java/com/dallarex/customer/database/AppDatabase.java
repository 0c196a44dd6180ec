/*
 * Room database whose only DAO reads and writes keyword rows.
 */
package com.dallarex.customer.database;

import android.arch.persistence.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public abstract KeywordDao keywordDao();
}
