/*
 * Lets the user tick which carers of one child should receive a message, using a multiple-choice
 * list that is filled in the background. The child id comes from the fragment arguments in
 * onCreate, and the load starts in onCreateView. When the load returns, it pre-checks the carers
 * the owner already holds for that child. Dismissing the dialog, including through the OK button,
 * hands the checked carer ids back to the owner, but only once the load has finished.
 */
package com.lanravio.teacherapp.ui.peopleselection.recipientselection;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.lanravio.common.pojo.ChildCarer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.CarerBusiness;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CarerSelectionDialogFragment extends DialogFragment {

    public static final String CHILD_ID = "childId";

    private SelectedCarersIdRecipient owner;
    private ListView carerList;
    private CarerAdapter carerAdapter;
    private Set<AsyncTask> pendingTasks = new HashSet<AsyncTask>();
    private long childId;
    /**
     * Set only when the load completes. It stops a dismiss that comes earlier, or after onStop
     * cancelled the load, from overwriting the owner's selection with an empty set.
     */
    private boolean carersLoaded;

    public interface SelectedCarersIdRecipient {
        void setSelectedCarersForChild(long childId, Set<Long> carerIds);
        Set<Long> getSelectedCarersForChild(long childId);
    }

    /**
     * Must be called before the dialog is shown, because onDismiss and the carer load both call
     * the owner without a null check; a recreated dialog takes its activity.
     */
    public void setOwner(SelectedCarersIdRecipient owner) {
        this.owner = owner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle(getActivity().getString(R.string.Select_Carer));
        View rootView = inflater.inflate(R.layout.dialog_carer_selection, null);
        carerList = (ListView)rootView.findViewById(R.id.carerList);
        carerAdapter = new CarerAdapter(getActivity());
        carerList.setAdapter(carerAdapter);
        carerList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        Button okButton = (Button)rootView.findViewById(R.id.okButton);
        okButton.setOnClickListener(onOkClickListener);

        // childId is already set here because onCreate runs before onCreateView.
        GetCarers getCarers = new GetCarers(childId);
        pendingTasks.add(getCarers);
        getCarers.execute();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childId = getArguments().getLong(CHILD_ID);
        // A dialog recreated by the system has lost its owner, which is the activity that shows it.
        if (savedInstanceState != null) {
            owner = (SelectedCarersIdRecipient) getActivity();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling any load still running keeps its result from reaching a stopped fragment,
        // since a cancelled AsyncTask skips onPostExecute. The set is cleared either way.
        for (AsyncTask<Void, ?, ?> pad : pendingTasks) {
            pad.cancel(true);
        }
        pendingTasks.clear();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!carersLoaded) {
            return;
        }

        // Once the carers have loaded, the owner always gets a set, even an empty one, so
        // dismissing with nothing checked clears the child's carers.
        Set<Long> selectedCarerIds = new HashSet<Long>();
        for (ChildCarer carer: carerAdapter.getSelected()) {
            selectedCarerIds.add(carer.getId());
        }
        owner.setSelectedCarersForChild(childId, selectedCarerIds);
    }

    View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getDialog().dismiss();
        }
    };

    private class GetCarers extends CarerBusiness.LoadCarers {

        public GetCarers(long childId) {
            super(childId);
        }

        @Override
        protected void onPostExecute(List<ChildCarer> list) {
            super.onPostExecute(list);
            carerAdapter.setCarers(list);
            Set<Long> selectedCarerIds = owner.getSelectedCarersForChild(childId);
            // A null set means the owner has no selection for this child, so every row stays
            // unchecked. Otherwise row i is checked when its item id is in the set.
            if (selectedCarerIds != null) {
                for (int i = 0; i < carerAdapter.getCount(); i++) {
                    carerList.setItemChecked(i, selectedCarerIds.contains(carerAdapter.getItemId(i)));
                }
            }
            carersLoaded = true;
            // A finished task leaves the pending set so onStop no longer tries to cancel it.
            pendingTasks.remove(this);
        }
    }
}
