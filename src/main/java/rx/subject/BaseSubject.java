/*
 * Base type for subjects: a Flowable that also consumes items as a Subscriber.
 */
package rx.subject;

import io.reactivex.Flowable;
import org.reactivestreams.Subscriber;

public abstract class BaseSubject<T> extends Flowable<T> implements Subscriber<T> {
}
