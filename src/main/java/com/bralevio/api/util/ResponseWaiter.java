package com.bralevio.api.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class waits for a response with a timeout.
 *
 * @param E is the class of the response.
 */
public class ResponseWaiter<E> {

    /** strings used to write logs */
    private static final String STR_TIMEOUT = Messages.getString("ResponseWaiter.0"); //$NON-NLS-1$

    /** an object to attach */
    private Object attachment = null;

    /** a lock for thread synchronization */
    private ReentrantLock lock = null;

    /** a condition for thread synchronization */
    private Condition cond = null;

    /** the response */
    private volatile E response = null;

    /** whether a response has been set */
    private volatile boolean responded = false;

    /**
     * A constructor.
     */
    public ResponseWaiter() {
        lock = new ReentrantLock();
        cond = lock.newCondition();
    }

    /**
     * @param obj is an object to attach.
     */
    public synchronized void attach(Object obj) {
        attachment = obj;
    }

    /**
     * @return the object attached and clear the attachment.
     */
    public synchronized Object detach() {
        Object ret = attachment;
        attachment = null;
        return ret;
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    /**
     * @return the response.
     */
    public E getResponse(int msec) throws TimeoutException, InterruptedException {

        response = null;
        responded = false;
        long nanos = TimeUnit.MILLISECONDS.toNanos(msec);
        while (!responded && nanos > 0L) {
            nanos = cond.awaitNanos(nanos);
        }
        boolean isOK = responded;
        if (!isOK) {
            throw new TimeoutException(String.format(STR_TIMEOUT, msec));
        }

        return response;
    }

    /**
     * @param obj is the response to be set.
     */
    public void setResponse(E obj) {
        response = obj;
        responded = true;
        cond.signalAll();
    }
}
