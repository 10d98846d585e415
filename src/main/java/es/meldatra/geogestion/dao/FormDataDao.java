/*
 * Room query interface for the form table: reads all rows, rows for a list of ids, one row by id
 * or rows by state, and inserts, deletes or updates FormData rows.
 */
package es.meldatra.geogestion.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import es.meldatra.geogestion.entity.FormData;

import java.util.List;

@Dao
public interface FormDataDao {
    @Query("SELECT * FROM form")
    List<FormData> getAll();

    @Query("SELECT * FROM form WHERE id IN (:formIds)")
    List<FormData> loadAllByIds(int[] formIds);

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM form WHERE id = :id" )
    FormData findById(String id);

    @Query("SELECT * FROM form WHERE state = :state" )
    List<FormData> getByState(int state);

    @Insert
    void insert(FormData... form);

    @Delete
    void delete(FormData form);

    @Update
    void update(FormData form);
}
