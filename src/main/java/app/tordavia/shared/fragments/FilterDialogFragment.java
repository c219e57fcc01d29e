/*
 * Shows a sort-and-filter dialog whose content comes from a FilterDialogPresenter, which must be
 * set through setPresenter before onCreate runs. The presenter hands over one optional sort group
 * and any number of filter groups through addSortOptions and addFilterOptions, then calls refresh.
 * refresh starts an AsyncTask that builds one checkbox section per group and attaches the sections
 * to the dialog's container while a loading view is shown. Checkbox listeners write the checked
 * state straight into the option objects. Apply asks the presenter to save, Reset asks it to
 * reset, and both report RESULT_OK to the target fragment; Cancel only dismisses.
 */
package app.tordavia.shared.fragments;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.listeners.SingleSelectionOnClickListener;
import app.tordavia.shared.presenters.FilterDialogPresenter;
import app.tordavia.shared.settings.FilterDialogOption;
import app.tordavia.shared.settings.FilterDialogOptionGroup;

import java.util.ArrayList;
import java.util.List;

public class FilterDialogFragment extends BaseDialogFragment implements FilterDialogPresenter.IFilterDialogView {
    /**
     * Used without a null check in onCreate, onActivityCreated, onPause and every button handler,
     * so setPresenter has to be called before the fragment is created.
     */
    private FilterDialogPresenter mPresenter;
    private RelativeLayout mLoadingView;
    /**
     * Inflated once in onCreate and handed to the AlertDialog builder in onCreateDialog;
     * DialogFragment calls onCreate before onCreateDialog, so it is set by then.
     */
    protected View mRootView;
    private LinearLayout mSelectionContainer;
    private Button mResetBtn;
    private ScrollView mScrollView;
    /**
     * Grows with each addFilterOptions call, and each refresh builds a section for every group
     * held here.
     */
    private List<FilterDialogOptionGroup> mFilterGroups = new ArrayList<>();
    /**
     * Only the latest group passed to addSortOptions is kept; null means no Sort By section is
     * built.
     */
    private FilterDialogOptionGroup mSortOptionGroup;
    /**
     * Staging list: filled with built sections in doInBackground, then moved into
     * mSelectionContainer and cleared in onPostExecute.
     */
    private List<ViewGroup> mOptionViewGroups = new ArrayList<>();
    /**
     * Read by the section builders so that only the first section built gets a Reset button. For
     * example, with a sort group and two filter groups, only the Sort By header shows Reset.
     */
    private boolean firstGroup = true;

    public static FilterDialogFragment newInstance() {
        return new FilterDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent because the view is handed to the dialog builder later rather
        // than added to a container here.
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_locker_dialog_filter, null);
        mSelectionContainer = (LinearLayout) mRootView.findViewById(R.id.selection_layout);
        mLoadingView = (RelativeLayout) mRootView.findViewById(R.id.filter_indeterminate_progressbar);
        mScrollView = (ScrollView) mRootView.findViewById(R.id.scrollViewFilters);

        // Runs after the views are looked up, so any view callback the presenter makes from here,
        // such as setScrollViewHeight, finds them set.
        mPresenter.onCreate(savedInstanceState);
    }

    @Override
    public void setScrollViewHeight(int height)
    {
        // Replaces the scroll view's layout params with full width and a fixed height given in
        // pixels.
        mScrollView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, height));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPresenter.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog the superclass builds is discarded; the returned dialog comes from
        // buildDialog.
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = buildDialog();

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    /**
     * No-op: this view shows nothing for this error.
     */
    @Override
    public void showTechnicalDifficultiesError() {
    }

    /**
     * No-op: this view shows nothing for this error.
     */
    @Override
    public void showMaintenanceError() {
    }

    @Override
    public void addSortOptions(FilterDialogOptionGroup optionGroup) {
        // A later call replaces an earlier sort group rather than adding a second Sort By section.
        mSortOptionGroup = optionGroup;
    }

    @Override
    public void addFilterOptions(FilterDialogOptionGroup optionGroup) {
        mFilterGroups.add(optionGroup);
    }

    @Override
    public void refresh() {
        // Each call starts a new task that appends sections to mSelectionContainer; the container
        // is not emptied here.
        new SetupFilterDialogTask().execute();
    }

    protected void setPresenter(FilterDialogPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Order matters: the presenter resets its options, the reset is tracked, and the target
     * fragment is told RESULT_OK with an empty Intent, all before the dialog is dismissed. A
     * target fragment must have been set on this dialog.
     */
    private void resetOptions() {
        mPresenter.resetOptions();

        TrackingUtil.trackBrowseFilterReset(getContext().getApplicationContext(), mPresenter.getCategoryMenuTitle());

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
        dismiss();
    }

    private AlertDialog.Builder buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mRootView);

        // Sort options are saved before filter options, and then the target is notified.
        // AlertDialog closes itself after a button click, so no dismiss call is needed here.
        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) {
                mPresenter.saveSortOptions();
                mPresenter.saveOptions();

                TrackingUtil.trackBrowseFilterApply(getContext().getApplicationContext(), mPresenter.getCategoryMenuTitle());

                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
            }
        });

        // The target is not notified on Cancel, although checkbox listeners may already have
        // changed the option objects while the dialog was open.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) {
                TrackingUtil.trackBrowseFilterCancel(getContext().getApplicationContext(), mPresenter.getCategoryMenuTitle());

                dismiss();
            }
        });

        return builder;
    }

    /**
     * Recurses: a group with subgroups becomes a vertical layout of child sections, and a group
     * without subgroups becomes a checkbox section.
     */
    private ViewGroup createMultipleSelectionOptionGroup(FilterDialogOptionGroup optionGroup) {

        if (optionGroup.subgroups.isEmpty()) {
            return createMultipleSelectionFromOptions(optionGroup);
        } else {
            return createMutltipleSelectionFromSubgroups(optionGroup);
        }
    }

    private LinearLayout createMultipleSelectionFromOptions(
            FilterDialogOptionGroup inputGroup) {
        LinearLayout sectionLayout =  createInputSectionLayout();
        RelativeLayout headerLayout = createRelativeLayout();

        headerLayout.addView(createSectionTitleTextView(inputGroup.name));

        // Only the first section built gets the Reset button; callers clear firstGroup after each
        // section.
        if (firstGroup) {
            headerLayout.addView(createResetButton());
        }

        sectionLayout.addView(headerLayout);
        sectionLayout.addView(createDivider());

        // Rows are added in option order and their checkboxes are collected in the same order, so
        // index i in checkBoxes matches options.get(i) in the loop below.
        List<CheckBox> checkBoxes = new ArrayList<>();
        for (final FilterDialogOption input: inputGroup.options) {
            final boolean isChecked = input.checked;
            sectionLayout.addView(createCheckBoxRow(input.name, isChecked, checkBoxes));
        }

        for (int i = 0; i < inputGroup.options.size(); i++) {
            final FilterDialogOption input = inputGroup.options.get(i);
            CheckBox checkBox = checkBoxes.get(i);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The option object itself holds the checked state, and the presenter reads it
                    // back when saving.
                    input.checked = isChecked;

                    TrackingUtil.trackFilterClick(getContext().getApplicationContext(), input, mPresenter.getCategoryMenuTitle(), input.checked);
                }
            });
        }

        return sectionLayout;
    }


    private LinearLayout createHorizontalLinearLayout() {
        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams chunkLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(chunkLayoutParams);

        return layout;
    }

    private RelativeLayout createRelativeLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        // Margins are in raw pixels, not dp.
        layoutParams.setMargins(5, 10, 5, 5);
        relativeLayout.setLayoutParams(layoutParams);

        return relativeLayout;
    }

    private Button createResetButton() {
        Button resetButton = (Button)getActivity().getLayoutInflater().inflate(R.layout.filter_dialog_reset_button, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        layoutParams.setMargins(10, 30, 20, 10);
        // Pins the Reset button to the right of the header, opposite the left-aligned title.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        resetButton.setLayoutParams(layoutParams);

        resetButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptions();
                    }
                }
        );

        return resetButton;
    }


    private LinearLayout createMutltipleSelectionFromSubgroups(FilterDialogOptionGroup optionGroup) {
        LinearLayout layout = createVerticalLayout();

        for (FilterDialogOptionGroup subgroup : optionGroup.subgroups) {
            layout.addView(createMultipleSelectionOptionGroup(subgroup));
            // Cleared after each child, so within a nested group only the first leaf subgroup can
            // carry the Reset button. For subgroups A and B, A gets it if nothing was built
            // before, and B never does.
            firstGroup = false;
        }

        return layout;
    }

    private LinearLayout createVerticalLayout() {
        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams chunkLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(chunkLayoutParams);

        return  layout;
    }

    private ViewGroup createSortByOptionGroup(FilterDialogOptionGroup inputGroup) {
        // The sort section takes its title from the sort_by string rather than from the group's
        // name.
        return createSingleSelectionOptionGroup(inputGroup, getResources().getString(R.string.sort_by));
    }

    private ViewGroup createSingleSelectionOptionGroup(FilterDialogOptionGroup inputGroup) {
        return createSingleSelectionOptionGroup(inputGroup, inputGroup.name);
    }

    private ViewGroup createSingleSelectionOptionGroup(FilterDialogOptionGroup inputGroup, String title) {
        LinearLayout sectionLayout = createInputSectionLayout();
        RelativeLayout headerLayout = createRelativeLayout();

        headerLayout.addView(createSectionTitleTextView(title));

        if (firstGroup) {
            headerLayout.addView(createResetButton());
        }

        sectionLayout.addView(headerLayout);
        sectionLayout.addView(createDivider());

        List<CheckBox> checkBoxes = new ArrayList<>();

        for (FilterDialogOption input: inputGroup.options) {
            boolean isChecked = input.checked;
            sectionLayout.addView(createCheckBoxRow(input.name, isChecked, checkBoxes));
        }

        for (int i = 0; i < inputGroup.options.size(); i++) {
            FilterDialogOption input = inputGroup.options.get(i);
            // The option's value is parsed as an int here; a non-numeric value throws
            // NumberFormatException while the sections are being built.
            int value = Integer.valueOf(input.value);
            CheckBox checkBox = checkBoxes.get(i);
            // A click listener is used rather than a checked-change listener, and every listener
            // gets the whole checkbox list so a click can update its siblings.
            checkBox.setOnClickListener(new FilterOnClickListener(value, inputGroup, checkBoxes));
         }

        return sectionLayout;
    }

    private LinearLayout createInputSectionLayout() {
        LinearLayout categoryChunkHolder = new LinearLayout(getActivity());
        LinearLayout.LayoutParams chunkLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        chunkLayoutParams.setMargins(20, 0, 20, 20);
        categoryChunkHolder.setOrientation(LinearLayout.VERTICAL);
        categoryChunkHolder.setLayoutParams(chunkLayoutParams);

        return categoryChunkHolder;
    }

    private TextView createSectionTitleTextView(String name) {
        TextView titleTextView = (TextView)getActivity().getLayoutInflater().inflate(R.layout.filter_dialog_textview, null);
        titleTextView.setText(name);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleTextView.setLayoutParams(layoutParams);

        return titleTextView;
    }

    private View createDivider() {
        View line = new View(getActivity());
        // The divider is 2 pixels high and drawn in the darkGray colour.
        line.setBackgroundColor(getResources().getColor(R.color.darkGray));
        RelativeLayout.LayoutParams vlayoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                2);
        vlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line.setLayoutParams(vlayoutParams);
        return line;
    }

    private ViewGroup createCheckBoxRow(String name, boolean checked, List<CheckBox> boxGroup) {
        RelativeLayout rowLayout = new RelativeLayout(getActivity());

        RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);

        CheckBox checkBox = createFilterDialogChckBox(checked);
        // The name text is laid out LEFT_OF the checkbox's id, so a long name stops before the
        // checkbox instead of running under it.
        TextView nameTextView = createSectionRowNameTextView(name, checkBox.getId());
        boxGroup.add(checkBox);

        rowLayout.addView(nameTextView);
        rowLayout.addView(checkBox);
        rowLayout.setLayoutParams(rlayoutParams);

        return rowLayout;
    }

    private CheckBox createFilterDialogChckBox(boolean checked) {
        CheckBox checkBox = new CheckBox(getActivity());
        // Every checkbox shares this id, but the LEFT_OF rule only resolves among siblings in the
        // same row's RelativeLayout, where it is unique.
        checkBox.setId(android.R.id.checkbox);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkBox.setButtonDrawable(R.drawable.custom_checkbox_design);
        layoutParams.setMargins(0, 10, 0, 0);
        checkBox.setLayoutParams(layoutParams);
        checkBox.setChecked(checked);

        return checkBox;
    }

    private TextView createSectionRowNameTextView(String name, int id) {
        TextView titleTextView = (TextView)getActivity().getLayoutInflater().inflate(R.layout.filter_dialog_textview, null);
        titleTextView.setText(name);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.LEFT_OF, id);
        titleTextView.setLayoutParams(layoutParams);

        return titleTextView;
    }

    /**
     * Single-selection listener for one section: after the base class handles the click, it
     * rewrites the checked flag of every option in the group against filterValue.
     */
    private class FilterOnClickListener extends SingleSelectionOnClickListener {
        private FilterDialogOptionGroup mOptionGroup;

        public FilterOnClickListener(int filterValue, FilterDialogOptionGroup inputGroup, List<CheckBox> checkBoxes) {
            super(filterValue, checkBoxes);
            mOptionGroup = inputGroup;
        }

        @Override
        public void onClick(View checkBoxView) {
            super.onClick(checkBoxView);

            for (FilterDialogOption input : mOptionGroup.options) {
                // Every option in the group is updated and tracked, not only the clicked one. With
                // three options and a click on the second, there are three tracking calls, and
                // only the second passes true if the values are distinct.
                input.checked = input.value == filterValue;

                TrackingUtil.trackFilterClick(getContext().getApplicationContext(), input, mPresenter.getCategoryMenuTitle(), input.checked);
            }
        }
    }

    private class SetupFilterDialogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before building starts, so the loading view is visible while
            // the sections are created.
            mLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The sort section is built first, so it appears above all filter sections.
            if (mSortOptionGroup != null) {
                mOptionViewGroups.add(createSortByOptionGroup(mSortOptionGroup));
                firstGroup = false;
            }

            for (FilterDialogOptionGroup group: mFilterGroups) {
                if (group.allowMultipleSelection) {
                    mOptionViewGroups.add(createMultipleSelectionOptionGroup(group));
                } else {
                    mOptionViewGroups.add(createSingleSelectionOptionGroup(group));
                }
                // Cleared after every group, so only the first section built, whether sort or
                // filter, carries Reset.
                firstGroup = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Sections are attached in build order, then the staging list is cleared so a later
            // refresh does not add the same views again.
            for (ViewGroup viewGroup: mOptionViewGroups) {
                mSelectionContainer.addView(viewGroup);
            }
            mOptionViewGroups.clear();

            // Hidden only after all sections are attached.
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
