/*
 * Shows a two-page language menu in a ViewFlipper. The first page holds audio and caption rows
 * that show the current choices, and the second holds a single-choice list of every option for
 * whichever row was tapped. Options and the starting selections come from the init args and from
 * ILanguageSelectionHelper. Taps on the list go back to the helper through updateLanguageSelection
 * and are copied into the summary text. loadMainViews must run before the expanded-view methods
 * because it finds the views they use. Each list keeps its own LanguageAdapter, which is built on
 * first use and afterwards only has its selected position refreshed.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.tordavia.shared.R;

import com.cd.sdk.lib.interfaces.playback.ILanguageSelectionHelper;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;

/**
 * 
 * Fragment that displays the language controls menu (audio language and
 * closed captions).
 * 
 */
public class LanguageSettingsFragment extends Fragment {
	// Constants
	private static final String LOG_TAG = LanguageSettingsFragment.class.getSimpleName();
	
	// Init Arguments
	private ILanguageSelectionHelper mLanguageHelper;
	/**
	 * Holds the option lists and start positions used to fill the summary rows; it is null when
	 * the fragment was built through the no-argument constructor.
	 */
	private LanguageSettingsFragmentInitArgs mInitArgs;
	
	// Views
	private ViewFlipper rootViewFlipper;
	/**
	 * Rows on the first flipper page; each is made visible only when the helper reports audio
	 * choices or captions, and a tap on it opens the matching list.
	 */
	private LinearLayout mAudioOptionsLayout, mCCOptionsLayout;
	private TextView mSelectedAudioTextView, mSelectedCCTextView, mExpandedTitleTextView;
	private Button mCloseBtn, mExpandedBackBtn;
	/**
	 * Shared by both option lists: each expanded view swaps in its own adapter and click listener,
	 * so only the list opened last responds to taps.
	 */
	private ListView mExpandedOptionsListView;
	
	// Adapter
	private LanguageAdapter mAudioLanguageAdapter, mCCLanguageAdapter;

	/**
	 * Copies the helper out of the args, so both fields point at the same helper until
	 * setLanguageHelper replaces it.
	 */
	public LanguageSettingsFragment(
			LanguageSettingsFragmentInitArgs args) {
		mInitArgs = args;
		this.mLanguageHelper = args.LanguageSelectionHelper;
    }

	/**
	 * The system re-creates the fragment through this one when it re-creates the screen. The helper
	 * cannot be saved, so such a fragment shows nothing and removes itself; the cog opens a new one.
	 */
	public LanguageSettingsFragment() {
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (mInitArgs == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return null;
        }
        View rootView = inflater.inflate(R.layout.language_audio_cc_main, container, false);
        
        loadMainViews(rootView);
        
        return rootView;
    }
    
    /**
     * Finds the views on the first call only, then on every call resets the listeners, the
     * animations and the summary rows from the helper and the init args. The first page starts
     * with slide-from-right animations ready for the move to a list.
     */
    public void loadMainViews(View rootView) {
    	if(rootViewFlipper == null) {
    		rootViewFlipper = (ViewFlipper)rootView.findViewById(R.id.root_viewflipper);
    		mAudioOptionsLayout = (LinearLayout)rootView.findViewById(R.id.audio_options);
    		mCCOptionsLayout = (LinearLayout)rootView.findViewById(R.id.cc_options);
    		mSelectedCCTextView = (TextView)rootView.findViewById(R.id.cc_selection_text);
    		mCloseBtn = (Button)rootView.findViewById(R.id.close_button);
    		mExpandedOptionsListView = (ListView)rootView.findViewById(R.id.language_options_list);
    		mExpandedTitleTextView = (TextView)rootView.findViewById(R.id.header_title);
    		mExpandedBackBtn = (Button)rootView.findViewById(R.id.back_button);
    		
    	}
    	// Stops any running slide before new animations are set.
    	rootViewFlipper.clearAnimation();
    	setFlipperAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
    	
    	mAudioOptionsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showExpandedAudioView(getResources().getString(R.string.audio_language), 
										mLanguageHelper.getAllAudioLanguages());
				// Shows the option rows again after the flip when the helper still reports audio
				// choices or captions.
				if(mLanguageHelper.getMultiAudioAvailable()) setAudioOptionsVisibility(View.VISIBLE); 
				if(mLanguageHelper.getCaptionsAvailable()) setCCOptionsVisibility(View.VISIBLE);
			}
		});
    	
    	if(mSelectedAudioTextView == null) mSelectedAudioTextView = (TextView)rootView.findViewById(R.id.audio_selection_text);

    	mCCOptionsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showExpandedCCView(getResources().getString(R.string.closed_captions), 
						mLanguageHelper.getAllCCLanguages());
			}
		});
    	
    	mCloseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes this fragment through the activity's fragment manager, which closes the
				// whole menu.
				getActivity().getFragmentManager().beginTransaction().remove(LanguageSettingsFragment.this).commit();
			}
		});
    	
    	if(mLanguageHelper.getMultiAudioAvailable()) {
    		setAudioOptionsVisibility(View.VISIBLE);
    		// The summary text comes from the init args list; for example SelectedAudioPosition 1
    		// with AudioOptions [English, Spanish] shows Spanish.
    		setAudioSelection(mInitArgs.AudioOptions.get(mInitArgs.SelectedAudioPosition));
    	}
    	if(mLanguageHelper.getCaptionsAvailable()) {
    		setCCOptionsVisibility(View.VISIBLE);
    		// A null or negative caption position means captions are off; for example 0 shows the
    		// first CCOptions entry and -1 shows the off label.
    		if(mInitArgs.SelectedCCPosition != null && mInitArgs.SelectedCCPosition > -1) 
    			setCCSelection(mInitArgs.CCOptions.get(mInitArgs.SelectedCCPosition));
    		else 
    			setCCSelection(getString(R.string.caption_off));
    	}
    }
    
    /**
     * Set the ILanguageSelectionHelper
     * @param presenter ILanguageSelectionHelper object
     */
    public void setLanguageHelper(ILanguageSelectionHelper presenter) {
    	this.mLanguageHelper = presenter;
    }
    
    /**
     * Sets the visibility of the CC Options Layout
     * @param visibility Visibility Enum
     */
    public void setCCOptionsVisibility(int visibility) {
    	mCCOptionsLayout.setVisibility(visibility);
    }
    
    /**
     * Sets the visibility of the Audio Options Layout
     * @param visibility Visibility Enum
     */
    public void setAudioOptionsVisibility(int visibility) {
    	mAudioOptionsLayout.setVisibility(visibility);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Update the audio language menu selection. 
     * @param language A language string
     */
    public void setAudioSelection(String language) {
		// The text view is null until loadMainViews has run, and the update is skipped in that
		// case.
		if(mSelectedAudioTextView != null) {
			mSelectedAudioTextView.setText(language);
		}
	}
    
    /**
     * Update the CC language menu selection. 
     * @param language A language string
     */
    public void setCCSelection(String language) {
    	if(mSelectedCCTextView != null) {
    		mSelectedCCTextView.setText(language);
    	}
    }
    
    /**
     * Update the Audio Quality
     * @param soundQualities A list of Qualities
     * @param selectedPos The index of the selected Sound Quality
     */
    public void updateSoundQuality(List<String> soundQualities, int selectedPos) {
    	
    }
    
    /**
     * Show Expanded View for the Audio Options Menu. 
     * @param title Display the menu name
     * @param options Display a list of options within that menu
     */
    public void showExpandedAudioView(String title, List<String> options) {
    	CDLog.getLogger().log(Level.FINE, "Showing audio language options menu");
    	if(rootViewFlipper != null) {
    		// Flips only when the list page is not already showing, so a second call does not move
    		// past it; the reverse animations are then set so that the back button slides the
    		// other way.
    		if(rootViewFlipper.getDisplayedChild() != 1) rootViewFlipper.showNext();
    		rootViewFlipper.clearAnimation();
        	setFlipperAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        	
        	registerAudioSelections(options);
        	mExpandedOptionsListView.setAdapter(mAudioLanguageAdapter);
        	mExpandedOptionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        	mExpandedOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap on the row that is already selected does nothing. A new row is sent to
					// the helper by its position in the audio list, and the summary text is taken
					// from the init args list at the same position.
					if(mAudioLanguageAdapter.getSelected() != position) {
						mLanguageHelper.updateLanguageSelection(Enums.LanguageAudioCCEnum.AUDIO, position);
						mAudioLanguageAdapter.setSelected(position);
						mAudioLanguageAdapter.notifyDataSetChanged();
						
						setAudioSelection(mInitArgs.AudioOptions.get(position));
					}
				}
			});
        	mExpandedTitleTextView.setText(title);
        	mExpandedBackBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Returns to the summary page and restores the forward animations for the next
					// time a list opens.
					rootViewFlipper.showPrevious();
					setFlipperAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
    	}
    }
    
    /**
     * Show Expanded View for the CC Menu. 
     * @param title Display the menu name
     * @param options Display a list of options within that menu
     */
    public void showExpandedCCView(String title, List<String> options) {
    	CDLog.getLogger().log(Level.FINE, "Showing cc language options menu");
    	if(rootViewFlipper != null) {
    		if(rootViewFlipper.getDisplayedChild() != 1) rootViewFlipper.showNext();
    		rootViewFlipper.clearAnimation();
        	setFlipperAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        	
        	registerCCSelections(options);
        	mExpandedOptionsListView.setAdapter(mCCLanguageAdapter);
        	mExpandedOptionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        	mExpandedOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Because of the off row, tapping row 0 sends -1 to the helper and tapping row
					// 2 sends 1.
					if(mCCLanguageAdapter.getSelected() != position) {
						// position 0 is the "off" entry, so the helper index is shifted by one
						mLanguageHelper.updateLanguageSelection(Enums.LanguageAudioCCEnum.CLOSED_CAPTIONS, position - 1);
						mCCLanguageAdapter.setSelected(position);
						mCCLanguageAdapter.notifyDataSetChanged();
						// The summary text is read from the adapter's own list, so row 0 shows the
						// off label.
						setCCSelection(mCCLanguageAdapter.getSelectedText());
					}
				}
			});
        	
        	mExpandedTitleTextView.setText(title);
        	mExpandedBackBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flips back only when the list page is showing.
					if(rootViewFlipper.getDisplayedChild() != 0) rootViewFlipper.showPrevious();
					setFlipperAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
    	}
    }
    
    /**
     * Use this method to register to an Adapter if available languages have changed
     * @param allAudioSelection List of audios
     */
    public void registerAudioSelections(List<String> allAudioSelection) {
    	// The list passed in is used only when the adapter is first built; later calls only
    	// refresh the selected position from the helper.
    	if(mAudioLanguageAdapter == null) 
    		mAudioLanguageAdapter = new LanguageAdapter(getActivity(), 
    				R.layout.language_audio_cc_adapter,
                    allAudioSelection, mLanguageHelper.getAudioSelection());
		else {
			mAudioLanguageAdapter.setSelected(mLanguageHelper.getAudioSelection());
			mAudioLanguageAdapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Use this method to register to an Adapter if available languages have changed
     * @param allCCSelections List of CC Languages
     */
    public void registerCCSelections(List<String> allCCSelections) {
    	if(mCCLanguageAdapter == null) {
    		// Copies the list so that inserting the off entry at position 0 leaves the caller's
    		// list unchanged.
    		List<String> allCCSelectionsCloned = new ArrayList<String>(allCCSelections);
	    	allCCSelectionsCloned.add(0, getString(R.string.caption_off));
    		mCCLanguageAdapter = new LanguageAdapter(getActivity(), 
    				R.layout.language_audio_cc_adapter,
                    allCCSelectionsCloned, getIntBasedCCSelection());
    	}
		else {
			mCCLanguageAdapter.setSelected(getIntBasedCCSelection());
			mCCLanguageAdapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Converts the helper's caption index to an adapter position: null means captions are off and
     * maps to row 0, and index 2 maps to row 3.
     */
    private int getIntBasedCCSelection() {
    	return mLanguageHelper.getCCSelection() == null ? 0 : mLanguageHelper.getCCSelection() + 1;
    }
    
    /**
     * Renders option rows with an indicator on the one selected position. The selection is stored
     * here and changes only through setSelected, so callers must call notifyDataSetChanged to
     * redraw the rows.
     */
    private class LanguageAdapter  extends ArrayAdapter<String> {
        
    	private Activity mContext;
    	private int selectedPosition;

        public class Holder {
            TextView languageText;
            ImageView selectedIndicator;
        }

        public LanguageAdapter(Context context, int resource,
                List<String> objects, int currentSelected) {
            
        	super(context, resource, objects);
            // The context must be an Activity, because rows are inflated with its layout inflater.
            this.mContext = (Activity)context;
            this.selectedPosition = currentSelected;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            Holder holder;
            // A new row is inflated once and stores its child views in a Holder tag; a recycled
            // row reuses that holder instead of searching its views again.
            if (rowView == null) {
                holder = new Holder();
                rowView = mContext.getLayoutInflater().inflate(R.layout.language_audio_cc_adapter, null);
                holder.languageText = (TextView) rowView.findViewById(R.id.language_text);
                holder.selectedIndicator = (ImageView) rowView.findViewById(R.id.selector);
    
                rowView.setTag(holder);
            } else {
                holder = (Holder) rowView.getTag();
            }

            // INVISIBLE rather than GONE keeps the indicator's space, so the row text lines up
            // whether or not the row is selected.
            holder.selectedIndicator.setVisibility(
                    position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
            holder.languageText.setText(getItem(position).toString());
            return rowView;
        }
        
        public String getSelectedText() {
        	// Returns the text at the stored position, which must lie within the list.
        	return getItem(selectedPosition);
        }
        
        public int getSelected() {
        	return this.selectedPosition;
        }
        
        public Activity getActivity() {
        	return this.mContext;
        }
        
        public void setSelected(int pos) {
        	this.selectedPosition = pos;
        }
    }

    /** Sets the animations for the flipper's next move. */
    private void setFlipperAnimations(int inAnimation, int outAnimation) {
    	// The animations are loaded with the application context and apply to the flipper's next
    	// showNext or showPrevious, so they must be set before the flip they are meant for.
    	rootViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), inAnimation));
    	rootViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), outAnimation));
    }
}
