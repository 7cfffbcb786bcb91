package rx.subject;

import lib.rx.Observable;
import lib.rx.Subscriber;

/**
 * Both a source others subscribe to and a subscriber to an upstream.
 */
public abstract class BaseSubject<T> extends Observable<T> implements Subscriber<T> {
}
