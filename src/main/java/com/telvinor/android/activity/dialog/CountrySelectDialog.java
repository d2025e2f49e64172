/*
 * Shows the configured countries as a radio list, each row with a drawable named after its
 * lowercase ISO code when one exists, and applies the user's pick. getContent builds one button
 * per Country from the dataset and stores that Country in the button's tag. A checked-change
 * listener reads the Country back from the tag, sets it as the current and preferred country, asks
 * the activity to reset and closes the dialog.
 */
package com.telvinor.android.activity.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.content.res.AppCompatResources;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.views.TakeawayTextView;

import java.util.Iterator;
import java.util.List;

public class CountrySelectDialog extends TakeawayDialog {
	/**
	 * Tag of this dialog ("COUNTRY_SELECT_DIALOG")
	 */
	public static final String TAG = "COUNTRY_SELECT_DIALOG";
	/**
	 * Message view for popup
	 */
	private TakeawayTextView contentMessage;
	/**
	 * Title of dialog
	 */
	private TakeawayTextView contentTitle;
	/**
	 * List of countries (radio button list)
	 */
	private RadioGroup contentList;

	/**
	 * Constructor
	 *
	 * @param activity Activity hosting the dialog
	 */
	public CountrySelectDialog(TakeawayActivity activity) {
		// Passes a null title and false as the third argument; the fourth argument is true only on
		// phones, because it negates isTablet.
		super(activity, null, false, !activity.getDataset().isTablet(), true, true);
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Runs after the parent's onCreate has set the layout, so the outer container can be found
		// by id and its padding cleared.
		this.findViewById(R.id.dialogContainer).setPadding(0, 0, 0, 0);
	}

	@Override
	protected View getContent() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.country_selector_dialog, null);

		contentTitle = (TakeawayTextView) view.findViewById(R.id.contentTitle);
		contentMessage = (TakeawayTextView) view.findViewById(R.id.contentMessage);
		contentList = (RadioGroup) view.findViewById(R.id.contentList);

		contentMessage.setText(activity.getString(R.string.takeaway_page, R.string.country_popup_section, R.string.country_popup_country_unavailable));
		contentTitle.setText(activity.getString(R.string.takeaway_page, R.string.country_popup_section, R.string.country_popup_select_country));

		// Reassigns dataset from the activity, so both the loop and the listener below use the
		// activity's Dataset.
		dataset = activity.getDataset();
		List<Country> countries = dataset.getCountryList();

		if (countries != null && countries.size() > 0) {
			Iterator<Country> iterator = countries.iterator();
			Country country;
			RadioButton button;
			RadioGroup.LayoutParams layoutParams;
			Drawable drawable;
			int drawableId;

			while (iterator.hasNext()) {
				country = iterator.next();
				button = new RadioButton(activity);
				// The button is added before its layout params are read, because a child has no
				// RadioGroup.LayoutParams until it is attached to the group.
				contentList.addView(button);
				layoutParams = (RadioGroup.LayoutParams) button.getLayoutParams();

				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = (int) activity.getResources().getDimension(R.dimen.country_select_item_height);

				// getIdentifier returns 0 when no drawable has that name; for example, ISO code
				// "DE" looks up ic_de.
				drawableId = activity.getResources().getIdentifier("ic_" + country.getIsoCode().toLowerCase(), "drawable", activity.getPackageName());

				if (drawableId != 0) {
					drawable = AppCompatResources.getDrawable(activity, drawableId);
					// The drawable id is reused as the button's view id, and the listener later
					// finds the checked button by that id.
					button.setId(drawableId);
					button.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				}

				// Uses the name for the current language code and falls back to the "en" entry
				// when there is no current language or no name for it, so the result can still be
				// null.
				String countryName = dataset.getCurrentLanguage() != null && country.getNameByIsoCodeMap().get(dataset.getCurrentLanguage().getLanguageCode()) != null
						? country.getNameByIsoCodeMap().get(dataset.getCurrentLanguage().getLanguageCode())
						: country.getNameByIsoCodeMap().get("en");

				button.setText(countryName);

				button.setButtonDrawable(R.drawable.radio_button_state);

				// Indents the label away from the radio drawable only on API levels above 16.
				if (Build.VERSION.SDK_INT > 16)
					button.setPadding((int) activity.getResources().getDimension(R.dimen.margin_medium), 0, 0, 0);

				button.setTag(country);
			}
		}

		contentList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads back the Country that was stored in the tag while the list was being
				// built.
				View button = group.findViewById(group.getCheckedRadioButtonId());
				Country country = (Country) button.getTag();

				dataset.setCurrentCountry(country, activity);
				// The preferred country comes from getCurrentCountry after it has been set, not
				// directly from the tapped value.
				dataset.setPreferredCountry(dataset.getCurrentCountry(), activity);
				activity.resetForSetCountry();
				close();
			}
		});
		return view;
	}

	@Override
	public String getTag() {
		return TAG;
	}

}
