package at.billa.service.importer.utils.continuations;

import java.io.IOException;

import bolts.Continuation;
import bolts.Task;

import org.droidparts.bus.EventBus;

/**
 * Passes a task on unchanged; when it failed for want of a network, it first posts
 * MESSAGE_NETWORK_ERROR, which the screens show.
 */
public class NetworkExceptionContinuation<T> implements Continuation<T, Task<T>> {

    @Override
    public Task<T> then(Task<T> task) {
        if (task.isFaulted() && task.getError() instanceof IOException) {
            EventBus.postEvent("MESSAGE_NETWORK_ERROR");
        }
        return task;
    }
}
