package com.dallarex.customer.database;

import java.util.List;

/**
 * Operations on the keyword table. Room's KeywordDao_Impl carries them out.
 */
public interface KeywordDao {
    //Insert records in the table
    void insertAll(Keyword... keyword);

    //delete all records in the table
    void deleteAll();

    //get all records
    List<Keyword> getAll();
}
