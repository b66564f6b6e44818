/*
 * Holds Disposable items that are disposed together, guarding a lazily created list with this
 * object's lock and a volatile disposed flag. Once dispose has run the container stays disposed:
 * add then disposes any new item at once, and delete and remove return false.
 */
package app.rx.disposables;

import app.rx.core.Disposable;
import app.rx.errors.ErrorChecks;
import app.util.checks.Checks;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    List<Disposable> disposables;
    volatile boolean disposed;

    /**
     * Unlike delete, an item that was actually held is also disposed; an item that was not held is
     * left alone.
     */
    @Override
    public boolean remove(Disposable d) {
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable d) {
        Checks.requireNonNullValue(d, "d is null");
        // The unlocked check skips locking once disposed, and the check inside the lock catches a
        // dispose that slipped in between.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> ds = disposables;
                    if (ds == null) {
                        ds = new LinkedList<>();
                        disposables = ds;
                    }

                    // Duplicates are kept, so an item added twice is disposed twice.
                    ds.add(d);

                    return true;
                }
            }
        }
        d.dispose();
        return false;
    }

    @Override
    public boolean delete(Disposable d) {
        Checks.requireNonNullValue(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<Disposable> ds = disposables;
            // List.remove takes out only the first equal entry.
            if (ds == null || !ds.remove(d)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Disposes every item even when some throw, then rethrows: a single failure through
     * ExceptionHelper.wrapOrThrow, several together as one CompositeException.
     */
    void disposeAll(List<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        for (Disposable o : set) {
            try {
                o.dispose();
            } catch (Throwable ex) {
                ErrorChecks.throwIfFatal(ex);
                if (errors == null) {
                    errors = new ArrayList<>();
                }
                errors.add(ex);
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = disposables;
            disposables = null;
        }

        // The list is detached under the lock but disposed outside it, so other threads calling
        // add or delete are not blocked while items dispose.
        disposeAll(set);
    }

}
