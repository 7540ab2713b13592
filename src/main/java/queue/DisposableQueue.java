/*
 * Combines the size-aware queue contract with RxJava's Disposable, adding no members.
 */
package queue;

import io.reactivex.disposables.Disposable;

public interface DisposableQueue<T> extends SizedQueue<T>, Disposable {
}
