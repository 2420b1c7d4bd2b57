/*
 * Edits one meal entry, a MealRes passed in the arguments, inside a meal dialog: a time button,
 * meal and drink spinners, glass and plate radio groups, and a notes field. Each widget listener
 * writes straight into currentItem and then re-checks whether OK may be enabled. The presenter,
 * created after the views are found, fills the spinners from lists held by the enclosing
 * MealDialogFragment and then copies the item into the widgets. OK posts the dialog's whole list
 * through the presenter. Subscriptions collect in a CompositeDisposable that is cleared on stop,
 * and daily items are shown read-only.
 */
package com.lanravio.teacherapp.ui.dailyreport.newmeals.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.lanravio.common.pojo.DrinkRes;
import com.lanravio.common.pojo.Meal;
import com.lanravio.common.pojo.MealRes;
import com.lanravio.common.utils.PictureUtils;
import com.lanravio.common.utils.TextWatcherAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.MealDialogFragment;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.MealDialogFragmentView;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.fragment.adapters.OnMealsSelectedListener;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.fragment.adapters.SpinAdapterDrink;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.fragment.adapters.SpinAdapterMeal;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MealFragment extends Fragment implements MealFragmentView {

    private EditText bodyEt;
    private Spinner mealSpinner;
    private Spinner drinkSpinner;
    private Button okButton;
    private Button timePickerEtMeal;
    /**
     * Read from the arguments. Every listener writes into this object, and the presenter reads it
     * back through provideCurrentItem.
     */
    private MealRes currentItem;
    /**
     * Supplies the shared meal and drink lists, the list posted on OK, and dialog dismissal.
     */
    private MealDialogFragmentView mealDialogView;
    private SpinAdapterMeal adapterMeal;
    private SpinAdapterDrink adapterDrink;
    private RadioGroup rgDrink, rgEat;
    private RadioButton rbEmptyGlass, rbHalfGlass, rbFullGlass, rbEmptyPlate, rbHalfPlate, rbFullPlate;
    private MealFragmentPresenter presenter;
    private NestedScrollView scrollView;
    /**
     * Collects the presenter's load and post subscriptions so onStop can cancel any that are still
     * pending.
     */
    private CompositeDisposable compositeDisposable;

    public static MealFragment newInstance(MealRes mealsRes) {
        MealFragment fragment = new MealFragment();
        Bundle args = new Bundle();
        // Stored under the same "meals_extra" key that onCreateView reads back.
        args.putSerializable("meals_extra", mealsRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meals, container, false);
        // Looked up first because the presenter's constructor immediately asks this fragment for
        // the shared lists.
        initMealDialogView();
        // Without arguments, only the bare layout is returned and no field or listener is set up.
        if (getArguments() != null) {
            currentItem = (MealRes) getArguments().getSerializable("meals_extra");
            // Created before the presenter, whose constructor may add subscriptions straight away.
            compositeDisposable = new CompositeDisposable();
            initView(view);
            // Comes after initView because constructing the presenter starts loading the spinners,
            // and that can set adapters on them at once.
            presenter = new MealFragmentPresenter(this, getActivity());
            // Listeners are attached before setFields, so the values set there pass through them
            // too, writing into currentItem and refreshing OK.
            initListeners();
            initGlass(view);
            initPlate(view);
            initTimePicker();
            // Must run after initGlass and initPlate, which find the radio buttons this disables.
            setClickable(currentItem.isDailyItem());
            presenter.setFields(currentItem);

        }

        return view;
    }

    /**
     * Every input is editable only when the item is not a daily item; OK is handled separately by
     * okButtonEnable. Each radio button is disabled on its own because disabling a RadioGroup does
     * not disable its child buttons.
     */
    private void setClickable(boolean dailyItem) {
        timePickerEtMeal.setEnabled(!dailyItem);
        mealSpinner.setEnabled(!dailyItem);
        drinkSpinner.setEnabled(!dailyItem);
        rgDrink.setEnabled(!dailyItem);
        rbEmptyGlass.setEnabled(!dailyItem);
        rbHalfGlass.setEnabled(!dailyItem);
        rbFullGlass.setEnabled(!dailyItem);
        rgEat.setEnabled(!dailyItem);
        rbEmptyPlate.setEnabled(!dailyItem);
        rbHalfPlate.setEnabled(!dailyItem);
        rbFullPlate.setEnabled(!dailyItem);
        bodyEt.setEnabled(!dailyItem);
    }

    private void initListeners() {
        timePickerEtMeal.setOnTouchListener(onTimePickerTouch);
        mealSpinner.setOnItemSelectedListener(onMealSelect);
        drinkSpinner.setOnItemSelectedListener(onDrinkSelect);
        rgDrink.setOnCheckedChangeListener(onCheckedChangeListener);
        rgEat.setOnCheckedChangeListener(onCheckedChangeListener);
        bodyEt.addTextChangedListener(notesChangedListener);
        okButton.setOnClickListener(okButtonClick);
    }

    private void initView(View view) {
        rgDrink = view.findViewById(R.id.rg_drink);
        rgEat = view.findViewById(R.id.rg_eat);
        bodyEt = view.findViewById(R.id.bodyEdit);
        mealSpinner = view.findViewById(R.id.meals_spinner);
        drinkSpinner = view.findViewById(R.id.drink_spinner);
        okButton = view.findViewById(R.id.okButton);
        timePickerEtMeal = view.findViewById(R.id.timePickerEt);
        scrollView = view.findViewById(R.id.scroll);
    }

    private void initGlass(View view) {
        rbEmptyGlass = view.findViewById(R.id.rb_emptyGlass);
        rbHalfGlass = view.findViewById(R.id.rb_halfGlass);
        rbFullGlass = view.findViewById(R.id.rb_fullGlass);
        rbEmptyGlass.setCompoundDrawablesWithIntrinsicBounds(
                PictureUtils.createStateDrawableFromSvg(
                        getResources(), R.raw.dr_meals_glass_empty_bg, R.raw.dr_meals_glass_empty_circle_tp), null, null, null);
        rbHalfGlass.setCompoundDrawablesWithIntrinsicBounds(
                PictureUtils.createStateDrawableFromSvg(
                        getResources(), R.raw.dr_meals_glass_half_bg, R.raw.dr_meals_glass_half_circle_tp), null, null, null);
        rbFullGlass.setCompoundDrawablesWithIntrinsicBounds(
                PictureUtils.createStateDrawableFromSvg(
                        getResources(), R.raw.dr_meals_glass_full_bg, R.raw.dr_meals_glass_full_circle_tp), null, null, null);
    }

    private void initPlate(View view) {
        rbEmptyPlate = view.findViewById(R.id.rb_emptyPlate);
        rbHalfPlate = view.findViewById(R.id.rb_halfPlate);
        rbFullPlate = view.findViewById(R.id.rb_fullPlate);
        rbEmptyPlate.setCompoundDrawablesWithIntrinsicBounds(
                PictureUtils.createStateDrawableFromSvg(
                        getResources(), R.raw.dr_meals_plate_empty_bg, R.raw.dr_meals_plate_empty_circle_tp), null, null, null);
        rbHalfPlate.setCompoundDrawablesWithIntrinsicBounds(
                PictureUtils.createStateDrawableFromSvg(
                        getResources(), R.raw.dr_meals_plate_half_bg, R.raw.dr_meals_plate_half_circle_tp), null, null, null);
        rbFullPlate.setCompoundDrawablesWithIntrinsicBounds(
                PictureUtils.createStateDrawableFromSvg(
                        getResources(), R.raw.dr_meals_plate_full_bg, R.raw.dr_meals_plate_full_circle_tp), null, null, null);
    }

    private void initTimePicker() {
        // TYPE_NULL keeps the soft keyboard closed, so the time can only be set through the picker
        // opened on touch.
        timePickerEtMeal.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Takes the MealDialogFragment from the activity's fragments. If several match, the last one
     * wins; if none match, mealDialogView stays null. getActivity() must be attached at this
     * point.
     */
    private void initMealDialogView() {
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MealDialogFragment) {
                MealFragment.this.mealDialogView = ((MealDialogFragmentView) fragment);
            }
        }
    }

    private final View.OnTouchListener onTimePickerTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The presenter opens the picker only on ACTION_UP. Returning false lets the button go
            // on to handle the event in its usual way.
            presenter.onTimePickerTouch(event);
            v.performClick();
            return false;
        }
    };

    private final OnMealsSelectedListener onMealSelect = new OnMealsSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The selected item id is cast to int and used as an index into the shared meal list,
            // where 0 is the placeholder the presenter puts first. The stored value is that Meal's
            // own index, not the spinner position.
            int index = (int) mealSpinner.getSelectedItemId();
            if (index != 0) {
                currentItem.setMealIndex(provideMealList().get(index).getIndex());
            } else {
                // The placeholder is selected, so the meal choice is cleared.
                currentItem.setMealIndex(null);
            }
            okButtonEnable();
        }
    };

    private final OnMealsSelectedListener onDrinkSelect = new OnMealsSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            int index = (int) drinkSpinner.getSelectedItemId();
            if (index != 0) {
                // Stores the drink's id, not its name.
                currentItem.setDrink(provideDrinkList().get(index).getId());
            } else {
                currentItem.setDrink(null);
            }
            okButtonEnable();
        }
    };

    private final RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Both groups share this listener, and the case ids tell which group changed. It reads
            // the group's checked id rather than checkedId; after clearCheck that is -1, which
            // matches no case, so the item keeps its earlier values. For example, rb_halfGlass
            // stores quantity "0.5", unit "GLASS" and "Drank some".
            switch (group.getCheckedRadioButtonId()) {
                case R.id.rb_emptyGlass: {
                    currentItem.setDrinkQuantity("0");
                    currentItem.setDrinkDescription("Did not drink");
                    currentItem.setDrinkUnit("GLASS");
                    break;
                }
                case R.id.rb_halfGlass: {
                    currentItem.setDrinkQuantity("0.5");
                    currentItem.setDrinkDescription("Drank some");
                    currentItem.setDrinkUnit("GLASS");
                    break;
                }
                case R.id.rb_fullGlass: {
                    currentItem.setDrinkQuantity("1");
                    currentItem.setDrinkDescription("Drank well");
                    currentItem.setDrinkUnit("GLASS");
                    break;
                }
                case R.id.rb_emptyPlate: {
                    currentItem.setReaction("NOT_ATE");
                    currentItem.setReactionDescription("Did not eat");
                    break;
                }
                case R.id.rb_halfPlate: {
                    currentItem.setReaction("ATE_SOME");
                    currentItem.setReactionDescription("Ate some");
                    break;
                }
                case R.id.rb_fullPlate: {
                    currentItem.setReaction("ATE_WELL");
                    currentItem.setReactionDescription("Ate well");
                    break;
                }
            }
            okButtonEnable();

        }
    };


    private final TextWatcher notesChangedListener = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            // An empty field is stored as null rather than "", so it counts as no notes.
            if (bodyEt.getText().toString().equals("")) {
                currentItem.setNotes(null);
            } else {
                currentItem.setNotes(bodyEt.getText().toString());
            }
            okButtonEnable();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Scrolls to the bottom on every change, which keeps the growing notes field in view.
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    };

    private final View.OnClickListener okButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posts the dialog's whole list, not just currentItem.
            presenter.postMeals(mealDialogView.provideMealsList());
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // clear, unlike dispose, leaves the container usable, so subscriptions added after a
        // restart are still accepted.
        compositeDisposable.clear();
    }

    @Override
    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    public void showError(Throwable throwable) {
        // Every failure shows the same server-error message; the throwable itself is not shown.
        Toast.makeText(getContext(), R.string.server_error_503, Toast.LENGTH_LONG).show();
    }

    @Override
    public MealRes provideCurrentItem() {
        return currentItem;
    }

    @Override
    public void setSpinnerMeals() {
        // A zero-length array makes toArray allocate one of the right size.
        Meal[] mealArray = provideMealList().toArray(new Meal[0]);
        adapterMeal = new SpinAdapterMeal(getActivity(), android.R.layout.simple_spinner_dropdown_item, mealArray);
        mealSpinner.setAdapter(adapterMeal);
    }

    @Override
    public void setSpinnerDrinks() {
        DrinkRes[] drinkArray = provideDrinkList().toArray(new DrinkRes[provideDrinkList().size()]);
        adapterDrink = new SpinAdapterDrink(getActivity(), android.R.layout.simple_spinner_dropdown_item, drinkArray);
        drinkSpinner.setAdapter(adapterDrink);
    }

    /**
     * OK is enabled only for non-daily items that have a drink or reaction description. Choosing a
     * meal, a drink, a time or notes alone does not enable it.
     */
    @Override
    public void okButtonEnable() {
        if (currentItem.isDailyItem()) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(currentItem.getReactionDescription() != null || currentItem.getDrinkDescription() != null);
        }
    }

    @Override
    public List<DrinkRes> provideDrinkList() {
        return mealDialogView.provideDrinkList();
    }

    @Override
    public List<Meal> provideMealList() {
        return mealDialogView.provideMealList();
    }

    @Override
    public SpinAdapterDrink provideAdapterDrink() {
        return adapterDrink;
    }

    @Override
    public SpinAdapterMeal provideAdapterMeal() {
        return adapterMeal;
    }

    @Override
    public void setTimePickerTime(String time) {
        timePickerEtMeal.setText(time);
    }

    @Override
    public void setDrinkSpinnerSelection(int id) {
        // The id is a spinner position, as computed by the presenter.
        drinkSpinner.setSelection(id);
    }

    @Override
    public void setDrinkRBCheckedItem(String description) {
        // The group is cleared first, so an unknown description leaves nothing checked. Matching
        // ignores case against the same texts the radio listener writes.
        rgDrink.clearCheck();
        if (description.equalsIgnoreCase("Did not drink")) {
            rbEmptyGlass.setChecked(true);
        } else if (description.equalsIgnoreCase("Drank some")) {
            rbHalfGlass.setChecked(true);
        } else if (description.equalsIgnoreCase("Drank well")) {
            rbFullGlass.setChecked(true);
        }
    }

    @Override
    public void setMealSpinnerSelection(int id) {
        mealSpinner.setSelection(id);
    }

    @Override
    public void setMealRBCheckedItem(String description) {
        // Same pattern as the drink group, using the reaction texts.
        rgEat.clearCheck();
        if (description.equalsIgnoreCase("Did not eat")) {
            rbEmptyPlate.setChecked(true);
        } else if (description.equalsIgnoreCase("Ate some")) {
            rbHalfPlate.setChecked(true);
        } else if (description.equalsIgnoreCase("Ate well")) {
            rbFullPlate.setChecked(true);
        }
    }

    @Override
    public void setNotes(String notes) {
        bodyEt.setText(notes);
    }

    @Override
    public void dismisDialog() {
        // Closing is left to the enclosing dialog.
        mealDialogView.dismisDialog();
    }
}
