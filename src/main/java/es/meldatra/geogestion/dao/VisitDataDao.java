/*
 * Declares the visit table operations that Room implements in VisitDataDao_Impl. Each one blocks
 * until its SQL finishes.
 */
package es.meldatra.geogestion.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface VisitDataDao {
    @Query("SELECT * FROM visit")
    List<VisitData> getAll();

    /**
     * Returns null when no visit has this id and isVisit.
     */
    @Query("SELECT * FROM visit WHERE id = :id AND isVisit = :isVisit" )
    VisitData findById(String id, int isVisit);

    /**
     * Exact match on the state column. No ordering is requested, so rows come back in whatever
     * order SQLite returns them.
     */
    @Query("SELECT * FROM visit WHERE state = :state" )
    List<VisitData> getByState(int state);

    /**
     * The date is the visit's day as Utils.getFormatDate gives it.
     */
    @Query("SELECT * FROM visit WHERE date = :date" )
    List<VisitData> getVisitByDate(int date);

    /**
     * A duplicate id makes the whole call fail, and none of the passed rows are kept.
     */
    @Insert
    void insert(VisitData... visit);

    @Delete
    void delete(VisitData visit);

    /**
     * Matches the row by id and overwrites every other column.
     */
    @Update
    void update(VisitData visit);

    /**
     * Deletes every visit row, with no filter.
     */
    @Query("DELETE FROM visit")
    void deleteAll();
}
