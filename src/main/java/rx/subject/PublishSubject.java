/*
 * Multicasts items pushed into it to every currently registered subscriber, acting both as an
 * upstream Subscriber and as a Flowable. Subscribers live in an array held by an AtomicReference.
 * add and remove never edit that array; they build a new one and install it with compare-and-set
 * loops, so onNext can walk a snapshot without locking. onError and onComplete swap in the
 * TERMINATED sentinel with getAndSet, so only the first swap gets a non-empty array to signal. A
 * subscriber that arrives after termination gets the stored error or a completion instead. Each
 * subscriber is wrapped in a PublishDisposable whose boolean flag marks cancellation and whose
 * cancel removes it from the subject.
 */
package rx.subject;

import org.reactivestreams.Subscriber;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Subscription;

public final class PublishSubject<T> extends BaseSubject<T> {

    ///当前的订阅者
    final AtomicReference<PublishDisposable<T>[]> subscribers;

    /** A subject state indicating that the parent has been terminated. */
    static final PublishDisposable[] TERMINATED = new PublishDisposable[0];
    /** A subject state indicating there are no subscribers. */
    static final PublishDisposable[] EMPTY = new PublishDisposable[0];

    /**
     * 终止时的错误，终止之后订阅的订阅者会收到该错误
     */
    Throwable error;


    PublishSubject() {
        subscribers = new AtomicReference<>(EMPTY);
    }

    /**
     * Constructs a PublishSubject.
     * @param <T> the value type
     * @return the new PublishSubject
     */
    public static <T> PublishSubject<T> create() {
        return new PublishSubject<>();
    }

    /**
     * Copies the current array into one a slot longer, with ps last, and retries if another thread
     * changed the reference in between; with 2 subscribers, b has length 3 and ps goes to index 2.
     * Returns false once terminated, so the caller can replay the terminal signal.
     */
    boolean add(PublishDisposable<T> ps) {
        for (;;) {
            PublishDisposable<T>[] a = subscribers.get();
            if (a == TERMINATED) {
                return false;
            }

            int n = a.length;
            @SuppressWarnings("unchecked")
            PublishDisposable<T>[] b = new PublishDisposable[n + 1];
            System.arraycopy(a, 0, b, 0, n);
            b[n] = ps;

            if (subscribers.compareAndSet(a, b)) {
                return true;
            }
        }
    }

    /**
     * 订阅
     */
    @Override
    public void subscribeActual(Subscriber<? super T> t) {
        PublishDisposable<T> ps = new PublishDisposable<T>(t, this);
        // onSubscribe runs before add, so the subscriber may cancel inside it; the isCancelled
        // check after a successful add removes it again.
        t.onSubscribe(ps);
        if (add(ps)) {
            // if cancellation happened while a successful add, the remove operation will be no-op
            if (ps.isCancelled()) {
                remove(ps);
            }
        } else {
            // add fails only in the TERMINATED state; a null error means the subject completed.
            Throwable ex = error;
            if (ex != null) {
                t.onError(ex);
            } else {
                t.onComplete();
            }
        }
    }

    @Override
    public void onSubscribe(Subscription s) {
        // Once terminated, a new upstream is cancelled. Otherwise the subscription is not stored
        // and unbounded demand is requested from it.
        if (subscribers.get() == TERMINATED) {
            s.cancel();
        } else {
            // Unbounded demand, because items are pushed straight on to subscribers.
            s.request(Long.MAX_VALUE);
        }
    }


    /**
     * 将数据传给所有订阅者
     */
    @Override
    public void onNext(T t) {
        if (subscribers.get() == TERMINATED) {
            return;
        }

        // A null item becomes an error that terminates every subscriber.
        if (t == null) {
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }
        // 遍历所有订阅者将数据传给订阅者 onNext
        for (PublishDisposable<T> s : subscribers.get()) {
            // Walks the array read once when the loop starts; a subscriber that cancels mid-loop
            // is still in it, but its PublishDisposable drops the item.
            s.onNext(t);
        }
    }

    /**
     * 取消订阅 将PublishDisposable从subscribers移除
     */
    @SuppressWarnings("unchecked")
    void remove(PublishDisposable<T> ps) {
        // Finds ps by identity and builds a copy without it, retrying when the compare-and-set
        // loses a race; an absent ps leaves the state unchanged.
        for (;;) {
            PublishDisposable<T>[] a = subscribers.get();
            // 如果已经终止 或者 没有订阅者 就结束该方法
            if (a == TERMINATED || a == EMPTY) {
                return;
            }
            int n = a.length;
            int j = -1;
            for (int i = 0; i < n; i++) {
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            PublishDisposable<T>[] b;

            // Removing the last subscriber installs the shared EMPTY sentinel rather than a new
            // empty array, which keeps the identity checks valid.
            if (n == 1) {
                b = EMPTY;
            } else {
                b = new PublishDisposable[n - 1];
                // Copies around index j; with n = 3 and j = 1, a[0] goes to b[0] and a[2] to b[1].
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, n - j - 1);
            }
            if (subscribers.compareAndSet(a, b)) {
                return;
            }
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onError(Throwable t) {
        if (subscribers.get() == TERMINATED) {
            // A second error after termination goes to the global RxJavaPlugins handler rather
            // than being dropped.
            RxJavaPlugins.onError(t);
            return;
        }

        if (t == null) {
            t = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        }

        // Stored before the swap, so a subscriber whose add fails afterwards can read it.
        error = t;
        // 获取当前订阅者集合并改变当前状态 调用PublishDisposable的onError
        for (PublishDisposable<T> s : subscribers.getAndSet(TERMINATED)) {
            s.onError(t);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete() {
        if (subscribers.get() == TERMINATED) {
            return;
        }
        // 获取当前订阅者集合并改变当前状态 调用PublishDisposable的onComplete
        for (PublishDisposable<T> s : subscribers.getAndSet(TERMINATED)) {
            s.onComplete();
        }
    }

    /**
     * 包装一个订阅者的订阅，取消时从PublishSubject中移除
     */
    static final class PublishDisposable<T>
            extends AtomicBoolean implements Subscription {
        //该类的使用者
        final Subscriber<? super T> actual;
        //PublishSubject
        final PublishSubject<T> parent;

        /**
         * The inherited AtomicBoolean is the cancelled flag: false while active, set to true by
         * cancel.
         */
        PublishDisposable(Subscriber<? super T> actual, PublishSubject<T> parent) {
            this.actual = actual;
            this.parent = parent;
        }

        public void onNext(T t) {
            // 调用该类的使用者去处理
            if (get()) {
                return;
            }
            actual.onNext(t);
        }

        public boolean isCancelled() {
            return get();
        }

        public void onComplete() {
            // 调用该类的使用者去处理
            if (get()) {
                return;
            }
            actual.onComplete();
        }

        /**
         * 当请求处理异常之后的逻辑
         */
        public void onError(Throwable t) {
            // An error after cancellation goes to the global handler instead of the subscriber.
            if (get()) {
                RxJavaPlugins.onError(t);
            } else {
                actual.onError(t);
            }
        }

        /** Items are pushed as they arrive; the requested amount is not counted. */
        @Override
        public void request(long n) {
        }

        @Override
        public void cancel() {
            // The compare-and-set lets remove run once even if cancel is called repeatedly or
            // concurrently.
            if (compareAndSet(false, true)) {
                // 从PublishSubject中移除自己
                parent.remove(this);
            }
        }
    }

}
