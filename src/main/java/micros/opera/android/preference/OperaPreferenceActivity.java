/*
 * Builds the settings screen from the preferences XML, then fills the swiper list at run time from
 * resource arrays, defaulting to UniMagSwiper when no choice is stored.
 */
package micros.opera.android.preference;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import micros.opera.android.R;
import micros.opera.android.swipe.idtech.UniMagSwiper;

@SuppressWarnings("deprecation")
public class OperaPreferenceActivity extends PreferenceActivity {



	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		populateSwiperPreferences();
	}

	private void populateSwiperPreferences(){
		ListPreference swipers = (ListPreference)findPreference(this.getResources().getString(R.string.pref_swiper_key));
		// Read before the entries are replaced; null means no swiper was ever saved.
		String selectedSwiper = swipers.getValue();
		swipers.setEntries(this.getResources().getStringArray(R.array.swiper_names));
		// Names and class names pair up by index, so both arrays must match in length and order.
		swipers.setEntryValues(this.getResources().getStringArray(R.array.swiper_classes));
		String defaultSwiper = UniMagSwiper.class.getName();
		if(selectedSwiper == null){
			// setValue also saves the default to the shared preferences.
			swipers.setValue(defaultSwiper);
		}
	}
	
}
