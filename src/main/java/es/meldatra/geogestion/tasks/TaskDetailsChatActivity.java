/*
 * Fits the shared group chat screen to one task. The constructor passes the two op names and the
 * id key, and the read hooks take the chat id and header from whichever extras the opener used,
 * leaving no title.
 */
package es.meldatra.geogestion.tasks;

import es.meldatra.geogestion.comunications.DetailGroupChatActivity;

/**
 * Chat of one task: TaskActivity opens it with "taskId" and "taskDesc", the task push with
 * "taskId", and the notification's chat action (ACTION_OPEN_TASK_CHAT) with "id". Messages are
 * loaded with op getJobMessages and sent with op sendJobMsg, the task id going as "jobId".
 */
public class TaskDetailsChatActivity extends DetailGroupChatActivity {

    public TaskDetailsChatActivity() {
        super("getJobMessages", "sendJobMsg", "jobId");
    }

    @Override
    protected String readChatId() {
        // taskId wins when both extras are present; with neither of them the id is null.
        return getIntent().hasExtra("taskId") ? getIntent().getStringExtra("taskId") : getIntent().getStringExtra("id");
    }

    @Override
    protected String readTitle() {
        return null;
    }

    @Override
    protected String readHeader() {
        return getIntent().getStringExtra("taskDesc");
    }
}
