package at.billa.service.webservices.general;

import java.util.concurrent.Callable;

/**
 * A Callable that carries its input: call() hands the input given to the constructor to
 * call(input).
 */
public abstract class InputCallable<R, I> implements Callable<R> {

    private final I input;

    public InputCallable(I input) {
        this.input = input;
    }

    @Override
    public R call() throws Exception {
        return call(input);
    }

    protected abstract R call(I input) throws Exception;
}
