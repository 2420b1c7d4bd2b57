/*
 * Base fragment for the learning screens. Subclasses give a layout id through provideFragment,
 * which onCreateView inflates. Helpers move between fragments in R.id.learning_content or a given
 * container, with or without a back stack entry, and show long toasts.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanravio.teacherapp.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Default target of showFragment and showFragmentWithPopAction when no container id is passed.
     */
    private int container = R.id.learning_content;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(provideFragment(), container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected abstract int provideFragment();

    protected void showFragment(Fragment fragment) {
        // No back stack entry is added, so popping cannot bring back the replaced fragment.
        getFragmentManager().beginTransaction().replace(container, fragment).commit();
    }

    protected void showFragmentWithPopAction(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(container, fragment);
        // The back stack entry lets popBackStack, as in AssessmentFragment's item click, restore
        // this fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    protected void showFragment(Fragment fragment, int containerId) {
        getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    public void showToast(String message) {
        // getActivity() is used here, so this is valid only while the fragment is attached.
        Toast.makeText(getActivity().getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    public void showToast(int message) {
        // Here message is a string resource id.
        Toast.makeText(getActivity().getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

}
