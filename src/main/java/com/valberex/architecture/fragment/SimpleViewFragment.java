package com.valberex.architecture.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A view fragment with one headless main child: the controller, whose presenter is this
 * fragment's view. The child is created once and found again by its tag after recreation; it is
 * added once the view exists, so the controller always finds its presenter.
 */
public abstract class SimpleViewFragment<T extends Fragment> extends BaseViewFragment {

    protected T fragment;

    protected abstract T createMainFragment();

    protected abstract String getMainFragmentTag();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (T) getChildFragmentManager().findFragmentByTag(getMainFragmentTag());
        if (fragment == null) {
            fragment = createMainFragment();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(fragment, getMainFragmentTag()).commitNow();
        }
    }
}
