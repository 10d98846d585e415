/*
 * Room query interface for the task table: reads all rows, rows for a list of ids, one row by id
 * or rows by state, inserts, deletes or updates a task, and deletes every row at once.
 */
package es.meldatra.geogestion.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TaskDataDao {
    @Query("SELECT * FROM task")
    List<TaskData> getAll();

    @Query("SELECT * FROM task WHERE id IN (:taskIds)")
    List<TaskData> loadAllByIds(int[] taskIds);

    /**
     * Returns null when no task has this id.
     */
    @Query("SELECT * FROM task WHERE id = :id" )
    TaskData findById(String id);

    @Query("SELECT * FROM task WHERE state = :state" )
    List<TaskData> getByState(int state);

    @Insert
    void insert(TaskData... task);

    @Delete
    void delete(TaskData task);

    @Update
    void update(TaskData task);

    /**
     * Removes every task row in one statement; LocalCacheManager.deleteTaskAll calls it.
     */
    @Query("DELETE FROM task")
    void deleteAll();
}
