/*
 * Wraps AppDatabase for forms, tasks and visits and is shared as a lazily created singleton. Most
 * form methods return counts or existence flags instead of entities. Task and visit lookups add
 * in-memory filters on top of the DAO queries. These filters keep only today's tasks in a given
 * state, the assigned or accepted tasks, today's visits for state 0, or the state-0 visits on a
 * date.
 */
package es.meldatra.geogestion.dao;

import android.content.Context;

import es.meldatra.geogestion.entity.FormData;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LocalCacheManager {
    private static LocalCacheManager _instance;
    private Context context;
    private AppDatabase db;

    /**
     * The context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static LocalCacheManager getInstance(Context context) {
        if(_instance == null)
            _instance = new LocalCacheManager(context);
        return _instance;
    }
    public LocalCacheManager(Context ctx) {
        context = ctx;
        // Gets the shared database, which AppDatabase builds from the application context.
        db = AppDatabase.getAppDatabase(ctx);
    }

    //Form
    public void addForm(FormData formData) {
        db.formDao().insert(formData);
    }
    public int getAllForms(){
        return db.formDao().getAll().size();
    }
    public boolean existForm(String id) {
        // Existence is checked by an id lookup, which returns null when no row matches.
        FormData formData = db.formDao().findById(id);
        return formData != null;
    }
    public void updateForm(FormData formData) {
        db.formDao().update(formData);
    }
    /**
     * Returns only the count of forms in that state.
     */
    public int findFormByState(int state) {
        List<FormData> formsData = db.formDao().getByState(state);
        return formsData.size();
    }

    //Tasks
    public void addTask(TaskData taskData) {
        db.taskDao().insert(taskData);
    }
    public int getAllTasks(){
        return db.taskDao().getAll().size();
    }
    public void updateTask(TaskData taskData) {
        db.taskDao().update(taskData);
    }
    public ArrayList<TaskData> findTaskByState(int state) {
        ArrayList<TaskData> tasksData = (ArrayList<TaskData>)db.taskDao().getByState(state);
        ArrayList<TaskData> tasks = new ArrayList<>();
        if(tasksData != null){
            for(int i = 0; i < tasksData.size(); i++){
                // Keeps tasks whose ts falls on the current day as judged by Utils.isToday; older
                // tasks in that state are dropped.
                if(Utils.isToday(tasksData.get(i).getTs())) tasks.add(tasksData.get(i));
            }
        }
        return tasks;
    }

    public ArrayList<TaskData> findPendingTasks() {
        ArrayList<TaskData> tasksData = (ArrayList<TaskData>)db.taskDao().getAll();
        ArrayList<TaskData> tasks = new ArrayList<>();
        if(tasksData != null){
            for(int i = 0; i < tasksData.size(); i++){
                // A task counts as pending when its state equals either the assigned or the
                // accepted constant; all other states are left out.
                if(tasksData.get(i).getState() == Constants.ASSIGNED_TASK || tasksData.get(i).getState() == Constants.ACCEPTED_TASK ) tasks.add(tasksData.get(i));
            }
        }
        return tasks;
    }

    public boolean existTask(String id) {
        TaskData taskData = db.taskDao().findById(id);
        return taskData != null;
    }

    public void deleteTaskAll() {
        db.taskDao().deleteAll();
    }

    //Visits
    public void addVisit(VisitData visitData) {
        db.visitDao().insert(visitData);
    }
    public int getAllVisit(){
        return db.visitDao().getAll().size();
    }
    public void updateVisit(VisitData visitData) {
        db.visitDao().update(visitData);
    }
    public ArrayList<VisitData> findVisitByState(int state) {
        ArrayList<VisitData> visitsData = (ArrayList<VisitData>)db.visitDao().getByState(state);
        // Only state 0 is narrowed to visits dated today, after parsing each date through
        // Utils.getCalendarDate; other states return the DAO list unfiltered.
        if(state == 0){
            ArrayList<VisitData> visits = new ArrayList<>();
            for(int i = 0; i < visitsData.size(); i++){
                if(Utils.isToday(Utils.getCalendarDate(visitsData.get(i).getDate()).getTimeInMillis())) visits.add(visitsData.get(i));
            }
            return visits;
        }else
            return visitsData;
    }
    public ArrayList<VisitData> getVisitByDate(int date) {
        ArrayList<VisitData> visitsData = (ArrayList<VisitData>)db.visitDao().getVisitByDate(date);
        // Returns null, not an empty list, when the date has no visits; when visits exist but none
        // is in state 0, the result is an empty list.
        if(visitsData.size() > 0){
            ArrayList<VisitData> vis = new ArrayList<>();
            for(int i = 0; i < visitsData.size(); i++){
                if(visitsData.get(i).getState() == 0) vis.add(visitsData.get(i));
            }
            return vis;
        }else
            return null;
    }
    public void deleteVisit(VisitData visitData) {
        db.visitDao().delete(visitData);
    }
    public void deleteVisitAll() {
        db.visitDao().deleteAll();
    }
    public boolean findVisitById(String id, int isVisit){
        // The lookup keys on both id and the isVisit flag, so the same id with a different flag
        // counts as absent.
        VisitData visitsData = db.visitDao().findById(id, isVisit);
        return visitsData != null;
    }
}
