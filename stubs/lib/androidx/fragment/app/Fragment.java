// Stand-in for androidx.fragment (Google's Maven repository can't be reached here): an adapter
// over android.app.Fragment with the androidx members this app calls, and the lifecycle of its view.
package androidx.fragment.app;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class Fragment extends android.app.Fragment {
    private ViewLifecycle viewLifecycle;

    /** Lives from the view's creation until onDestroyView, when its observers hear ON_DESTROY. */
    public LifecycleOwner getViewLifecycleOwner() {
        // androidx throws IllegalStateException when there is no view, but this stub makes a
        // lifecycle on any call, already RESUMED, and only ever dispatches ON_DESTROY.
        if (viewLifecycle == null) viewLifecycle = new ViewLifecycle();
        return viewLifecycle;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewLifecycle != null) viewLifecycle.destroy();
        viewLifecycle = null;
    }

    public final FragmentActivity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return (FragmentActivity) activity;
    }

    public final FragmentManager getParentFragmentManager() {
        if (getFragmentManager() == null) throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        return new FragmentManager(getFragmentManager());
    }

    private static final class ViewLifecycle extends Lifecycle implements LifecycleOwner {
        private final List<LifecycleObserver> observers = new ArrayList<>();
        private State state = State.RESUMED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            observers.add(observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        @Override
        public Lifecycle getLifecycle() {
            return this;
        }

        void destroy() {
            state = State.DESTROYED;
            // An observer that is not a LifecycleEventObserver fails this cast, where androidx
            // also accepts DefaultLifecycleObserver.
            for (LifecycleObserver observer : new ArrayList<>(observers))
                ((LifecycleEventObserver) observer).onStateChanged(this, Event.ON_DESTROY);
        }
    }
}
