package app.event;

/**
 * Asks the task list to reload. Declares no fields; only the type itself carries meaning.
 */
public class ReloadTasksMessage {
}
