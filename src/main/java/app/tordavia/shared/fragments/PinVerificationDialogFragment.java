/*
 * Collects a four-digit PIN in a dialog with one input field per digit, then sends it for
 * validation. newInstance stores the rating, target view and result delegate in static fields that
 * the instance reads later, so it must be called before the dialog is shown. onCreateDialog builds
 * the layout and wires the digit fields: each field's text is mirrored into pinArray, focus moves
 * forward on input and back on delete, and OK is enabled only when four characters are present.
 * onStart takes over the OK button so the dialog stays open while validatePin's request runs.
 * Success dismisses the dialog and notifies the delegate; failure clears the fields and is
 * forwarded.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.IView;
import app.tordavia.shared.presenters.PinValidationDelegate;
import app.tordavia.shared.presenters.PostPinValidationDelegate;
import app.tordavia.shared.util.MantleResources;

import java.util.Arrays;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.webservice.util.WebServiceException;

public class PinVerificationDialogFragment extends DialogFragment
{

	private static final String LOG_TAG = PinVerificationDialogFragment.class.getSimpleName();

	public EditText pinEditText1 = null;
	public EditText pinEditText2 = null;
	public EditText pinEditText3 = null;
	public EditText pinEditText4 = null;

	public TextView wrongPinText = null;
	public TextView forgotPinMessage = null;

	public ProgressBar progressBar = null;
	public TextView forgotPin = null;
	public String pin;
	private Button positiveButton;

	/**
	 * Four slots, where slot i mirrors the text of field i+1. Slots start null; arrayToString
	 * strips the "null" that StringBuilder writes for them, so unset slots add nothing to the PIN.
	 */
	public String[] pinArray;
	/**
	 * Static, so it is shared by every instance, and a later newInstance call replaces the
	 * delegate seen by a dialog that is already open.
	 */
	public static PostPinValidationDelegate postPinValidationDelegate;

	public static String guidanceRating;
	public static IView view;

	public static PinVerificationDialogFragment newInstance(String guidancerating, IView _view, PostPinValidationDelegate delegate)
	{
		postPinValidationDelegate = delegate;
		guidanceRating = guidancerating;
		view = _view;
		return new PinVerificationDialogFragment();
	}

	/**
	 * Unlike showErrorAlert, this replaces the error text with the caller's message before showing
	 * it.
	 */
	public void showWrongPinText(String message)
	{
		if (forgotPin.getVisibility() == View.VISIBLE)
			forgotPin.setVisibility(View.VISIBLE);
		if (wrongPinText != null)
		{
			wrongPinText.setText(message);
			wrongPinText.setVisibility(View.VISIBLE);
		}
	}

	public void showProcessing(boolean show)
	{
		// The null check lets callers use this before onCreateDialog has found the progress bar.
		if (progressBar != null)
			if (show)
				progressBar.setVisibility(View.VISIBLE);
			else
				progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Opens the soft keyboard as soon as the dialog window appears, so the first digit can be
		// typed without a tap.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A fresh array per dialog creation keeps digits from an earlier creation out of the new
		// PIN.
		pinArray = new String[4];

		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View layout = mInflater.inflate(R.layout.pin_dialog, null);

		pinEditText1 = (EditText) layout.findViewById(R.id.EditText_Pin1);
		pinEditText2 = (EditText) layout.findViewById(R.id.EditText_Pin2);
		pinEditText3 = (EditText) layout.findViewById(R.id.EditText_Pin3);
		pinEditText4 = (EditText) layout.findViewById(R.id.EditText_Pin4);
		wrongPinText = (TextView) layout.findViewById(R.id.TextView_PinWrong);
		forgotPinMessage = (TextView) layout.findViewById(R.id.forgotPINMessage);
		forgotPin = (TextView) layout.findViewById(R.id.ForgotPin);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);

		// Must come after the findViewById calls, because it attaches listeners to those fields.
		textChangeListener();

		// Tapping the "forgot PIN" link swaps it for the explanatory message and hides any
		// wrong-PIN text.
		forgotPin.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (wrongPinText != null && wrongPinText.getVisibility() == View.VISIBLE)
					wrongPinText.setVisibility(View.GONE);
				forgotPin.setVisibility(View.GONE);
				forgotPinMessage.setVisibility(View.VISIBLE);
				// Returning false leaves the touch unconsumed, so normal handling of the event
				// still runs.
				return false;
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(getResources().getString(R.string.CDPINVerificationTitle)).setView(layout)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						hideSoftKeyboard();
						postPinValidationDelegate.onCancel();
						// The caller must have set a target fragment, which receives
						// RESULT_CANCELED here.
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Overridden later in onStart
					}
				});
		final AlertDialog d = builder.create();
		// Outside touches do not close the dialog, so it ends only through Cancel, Back, or a
		// successful validation.
		d.setCanceledOnTouchOutside(false);
		return d;
	}

	// Override the onStart() method to set the onclick() method.
	@Override
	public void onStart()
	{
		super.onStart();
		final AlertDialog d = (AlertDialog) getDialog();

		// getButton returns the button only once the dialog is shown, which is why this runs in
		// onStart. The button starts disabled; the text watchers enable it.
		positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
		positiveButton.setEnabled(false);

		if (d != null)
		{
			// A View.OnClickListener set directly on the button replaces the dialog's own handler,
			// so OK no longer dismisses by itself. The dialog closes only in onCompleteSuccess.
			positiveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (isValidPin())
					{
						validatePin();

					}
					else
					{
						showErrorAlert();
					}
				}
			});
		}

		// Back is handled like Cancel: the delegate's onCancel runs and the target fragment gets
		// RESULT_CANCELED. Returning true consumes the key so the default cancel does not also
		// run.
		d.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					hideSoftKeyboard();
					postPinValidationDelegate.onCancel();
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
					dialog.dismiss();

					return true;
				}
				return false; // pass on to be processed as normal
			}
		});
	}

	// WebService calls
	private void validatePin()
	{
		// The PIN is read before resetUI, because resetUI empties both the fields and pinArray.
		String pin = getPin();
		// Clearing the fields fires the text watchers, which write "" into each slot and disable
		// OK. This stops a second submit while the request is pending.
		resetUI();

		PinValidationDelegate pinValidationDeligate = new PinValidationDelegate()
		{
			@Override
			public void onCompleteSuccess()
			{
				hideSoftKeyboard();
				resetUI();
				wrongPinText.setVisibility(View.GONE);
				dismiss();
				postPinValidationDelegate.onCompleteSuccess();
			}

			@Override
			public void onFailure(WebServiceException error)
			{
				// The base delegate's failure handling runs first, before this dialog updates its
				// own UI.
				super.onFailure(error);
				resetUI();
				// Only this fault code shows the wrong-PIN text. Every failure, this one included,
				// still clears the fields and reaches the outer delegate.
				if (error.faultCode.equals(40001))
				{
					showErrorAlert();
				}
				postPinValidationDelegate.onFailure(error);
			}
		};
		MantleResources.PinValidator.sendValidatePinRequest(pin, view, pinValidationDeligate);
	}

	private void showErrorAlert()
	{
		wrongPinText.setVisibility(View.VISIBLE);
	}

	private void resetUI()
	{
		// A new array is made first; the setText("") calls below then fire the watchers, which
		// fill each slot with "".
		pinArray = new String[4];
		if (pinEditText1 != null && pinEditText2 != null && pinEditText3 != null && pinEditText4 != null)
		{
			pinEditText1.setText("");
			pinEditText2.setText("");
			pinEditText3.setText("");
			pinEditText4.setText("");

		}
		// Focus returns to the first digit so re-entry starts from the beginning.
		pinEditText1.requestFocus();
		forgotPin.setVisibility(View.VISIBLE);
		forgotPinMessage.setVisibility(View.GONE);
		wrongPinText.setVisibility(View.GONE);
	}

	private void textChangeListener()
	{
		// On delete key-down, each field empties its slot and, from field 2 onward, moves focus to
		// the previous field. Each listener returns false so the field still handles the delete
		// itself.
		pinEditText1.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_DEL)
					{
						if (pinArray.length >= 1)
						{
							pinArray[0] = "";
						}
					}
				}
				return false;
			}
		});

		pinEditText2.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_DEL)
					{
						if (pinArray.length >= 2)
						{
							pinArray[1] = "";
						}
						pinEditText1.requestFocus();
					}
				}
				return false;
			}
		});

		pinEditText3.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_DEL)
					{
						if (pinArray.length >= 3)
						{
							pinArray[2] = "";
						}
						pinEditText2.requestFocus();
					}
				}
				return false;
			}
		});

		pinEditText4.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_DEL)
					{
						if (pinArray.length >= 4)
						{
							pinArray[3] = "";
						}
						pinEditText3.requestFocus();
					}
				}
				return false;
			}
		});

		// onTextChanged copies the field's whole text into its slot. afterTextChanged moves focus
		// to the next field when the text is non-empty, then re-checks OK. Example: typing "7" in
		// field 1 sets pinArray[0] to "7" and focuses field 2.
		pinEditText1.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				pinArray[0] = s.toString();
				CDLog.getLogger().log(Level.FINE, "Pin digit 1 changed");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() != 0)
				{

					pinEditText1.clearFocus();
					pinEditText2.requestFocus();

				}
				shouldIEnablePositiveButton();
			}
		});

		pinEditText2.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				pinArray[1] = s.toString();
				CDLog.getLogger().log(Level.FINE, "Pin digit 2 changed");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() != 0)
				{
					pinEditText2.clearFocus();
					pinEditText3.requestFocus();

				}
				shouldIEnablePositiveButton();
			}
		});

		pinEditText3.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				pinArray[2] = s.toString();
				CDLog.getLogger().log(Level.FINE, "Pin digit 3 changed");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() != 0)
				{
					pinEditText3.clearFocus();
					pinEditText4.requestFocus();

				}
				shouldIEnablePositiveButton();
			}
		});

		pinEditText4.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				pinArray[3] = s.toString();
				CDLog.getLogger().log(Level.FINE, "Pin digit 4 changed");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The last field has no next field, so focus stays on it.
				pinEditText4.clearFocus();
				pinEditText4.requestFocus();
				shouldIEnablePositiveButton();
			}
		});
		CDLog.getLogger().log(Level.SEVERE, Arrays.toString(pinArray));
	}

	/**
	 * OK is enabled exactly when isValidPin holds, and this is re-checked after every text change.
	 */
	private void shouldIEnablePositiveButton()
	{

		if (isValidPin())
		{
			positiveButton.setEnabled(true);
		}
		else
		{
			positiveButton.setEnabled(false);
		}
	}

	private boolean isValidPin()
	{
		// Example: slots {"1","2","",null} give "12", length 2, so the PIN is invalid;
		// {"1","2","3","4"} give "1234", length 4, so it is valid. The check counts characters,
		// not filled fields.
		return getPin().trim().length() > 3;
	}

	public String getPin()
	{
		return arrayToString(pinArray);
	}

	/**
	 * Example: {"1",null,"2",null} appends to "1null2null", and replaceAll turns that into "12".
	 */
	public String arrayToString(String[] value)
	{
		StringBuilder sb = new StringBuilder();
		for (String string : value)
		{
			sb.append(string);
		}
		return sb.toString().replaceAll("null", "");
	}

	/**
	 * Unlike showProcessing there is no null check, so this needs onCreateDialog to have run.
	 */
	public void showProgress()
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress()
	{
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Hides the keyboard using field 4's window token. It also sets the activity window's input
	 * mode to hidden, so the keyboard does not reappear after the dialog closes.
	 */
	private void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pinEditText4.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

}
