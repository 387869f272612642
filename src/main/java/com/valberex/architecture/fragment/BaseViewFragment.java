package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valberex.architecture.component.shared.BaseControllerFragment;

import org.androidannotations.annotations.EFragment;

/**
 * A fragment that owns a view made in code by createView, and hosts controller fragments as its
 * children. Back goes to the children first, then pops the child back stack.
 */
@EFragment
public abstract class BaseViewFragment extends Fragment {

    protected abstract View createView(Context context);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(getContext());
    }

    protected boolean isFragmentWithTagAdded(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * @return true if this fragment or a child consumed the event.
     */
    public boolean onBackPressed() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof BaseControllerFragment && ((BaseControllerFragment) fragment).onBackPressed()) {
                return true;
            }
        }
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            return false;
        }
        getChildFragmentManager().popBackStack("", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return true;
    }
}
