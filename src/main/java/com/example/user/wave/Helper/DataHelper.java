/*
 * Every reading goes into one table, with its day stored as yyyy-MM-dd text derived from the time,
 * so days can be listed and a day's rows fetched without date maths in SQL. Both the day and the
 * shown time use the device's default time zone.
 */
package com.example.user.wave.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps each noise reading (time, day, dB) in SQLite and reads them back by day.
 */
public class DataHelper extends SQLiteOpenHelper
{
    public DataHelper(Context context)
    {
        // Version 1 with an empty onUpgrade, so the schema is created once and never migrated.
        super(context, "wave.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE record (time INTEGER, day TEXT, db REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void saveData(long time, double db)
    {
        ContentValues values = new ContentValues();
        values.put("time", time);
        // The day is zero-padded, so sorting the text in getDays matches calendar order.
        values.put("day", format("yyyy-MM-dd", time));
        values.put("db", db);
        getWritableDatabase().insert("record", null, values);
    }

    /*
    有记录的日期，最新的在前
     */
    public List<String> getDays()
    {
        List<String> days = new ArrayList<>();
        // Empty when nothing has been saved.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT day FROM record ORDER BY day DESC", null);
        while (cursor.moveToNext()) {
            days.add(cursor.getString(0));
        }
        cursor.close();
        return days;
    }

    /*
    某天的记录，按时间顺序，如"23:10:05  63.8dB"
     */
    public List<String> getRecords(String day)
    {
        List<String> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT time, db FROM record WHERE day = ? ORDER BY time",
                new String[]{day});
        while (cursor.moveToNext()) {
            // Example: a db of 63.84 becomes "  63.8dB" after the time; Locale.US keeps the
            // decimal point a dot.
            records.add(format("HH:mm:ss", cursor.getLong(0)) + String.format(Locale.US, "  %.1fdB", cursor.getDouble(1)));
        }
        cursor.close();
        return records;
    }

    private static String format(String pattern, long time)
    {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
