package com.dallarex.customer.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A recent search: the picked result's name and its SearchResult as JSON. Row of the keyword
 * table that KeywordDao_Impl reads and writes.
 */
@Entity(tableName = "keyword")
public class Keyword {

    @PrimaryKey(autoGenerate = true)
    private int uid;

    @ColumnInfo(name = "keyword")
    private String keyword;

    @ColumnInfo(name = "json_object")
    private String jsonObject;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }
}
