package rux.ws.task;

/**
 * Base of every task listener: told when a web-service task fails, with the message to show.
 */
public interface WSTaskListener {
    /**
     * The message is text meant to be shown to the user.
     */
    void onError(String message);
}
