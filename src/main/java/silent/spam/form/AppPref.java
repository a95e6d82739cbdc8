/*
 * Runs the settings screen: it loads the preference layout and its defaults, hides stored internal
 * keys from view, and keeps dependent items in step with the values they depend on.
 * updatePreferenceSummaries recomputes enabled states and summaries from the current
 * SharedPreferences. It runs once at creation and again from the change listener, which is
 * registered only between onResume and onPause.
 */
package silent.spam.form;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import silent.spam.R;

public class AppPref extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{

	/**
	 * Reads every controlling value afresh on each call, so it can run after any change without
	 * tracking which one changed.
	 */
	private void updatePreferenceSummaries(SharedPreferences settings)
        {
    	    		// The mark type is stored as a string and parsed to an int. Type 1 disables
    	    		// the mark text entry, and 2 and 3 enable it with a label or sender title. Any
    	    		// other number leaves the entry as it was.
    	    		int markType=Integer.valueOf(settings.getString("pref_markType", getResources().getText(R.string.pref_markType_default).toString()));
            		DialogPreference cp=(DialogPreference)findPreference("pref_markText");
            		if (markType==1) { 
                    		
                    		cp.setEnabled(false);
            		} else {
            			if (markType==2) { 
            				cp.setEnabled(true);
            				cp.setTitle(R.string.pref_markTextTitleLabel);
            				cp.setDialogTitle(R.string.pref_markTextTitleLabel);
            			}
            			else if (markType==3) { 
            				cp.setEnabled(true);
            				cp.setTitle(R.string.pref_markTextTitleSender);
            				cp.setDialogTitle(R.string.pref_markTextTitleSender);
            			}
            		}
    	    		
    	    // Enable or disable black list
    	    		Boolean b=settings.getBoolean("pref_use_black_list",false);
            		// The black list text can be edited only while the black list is switched on;
            		// its stored text is kept either way.
            		cp=(DialogPreference)findPreference("pref_blText");
            		if (!b) { cp.setEnabled(false); } else cp.setEnabled(true);

            // Enable or disable check short numbers length
    	    		int len=Integer.valueOf(settings.getString("pref_short_len", "0"));
            		// A short-number length of 0 turns the short-number spam check off: the
            		// checkbox is disabled and also set to unchecked.
            		CheckBoxPreference cpc=(CheckBoxPreference)findPreference("pref_short_numbers_is_spammers");
            		if (len==0) {
                    		cpc.setEnabled(false);
            			cpc.setChecked(false);
            		} else cpc.setEnabled(true);
	    	    
      	// Show the long message length in its summary
    			EditTextPreference cpr=(EditTextPreference)findPreference("pref_verylong_len");
    			// The summary is the len_more text with "%1" replaced by the stored length, so a
    			// value of 160 shows len_more with 160 in place of the marker.
    			String s=settings.getString("pref_verylong_len","0");
    			cpr.setSummary(((String) getResources().getText(R.string.len_more)).replace("%1",s));

	    	    
	    // Checkbox notification and spammers
        	Boolean uc=settings.getBoolean("pref_unknown_is_spammers",false);
          		    	
        	// Notification is disabled while unknown senders count as spammers; only its enabled
        	// state changes, not its stored value.
        	cpc=(CheckBoxPreference)findPreference("pref_notification");
        	if (uc) {
                		cpc.setEnabled(false);
        	} else cpc.setEnabled(true);

        	// Each word list shows its own text as the summary, or the words_hint text when it is
        	// empty.
        	s=settings.getString("pref_spam_words", "");
	    		EditTextPreference ep=(EditTextPreference)findPreference("pref_spam_words");
        	if (s.equals("")) {
                	ep.setSummary(R.string.words_hint);
        	} else ep.setSummary(s);

        	s=settings.getString("pref_not_spam_words", "");
	    		ep=(EditTextPreference)findPreference("pref_not_spam_words");
        	if (s.equals("")) {
                	ep.setSummary(R.string.words_hint);
        	} else ep.setSummary(s);

	    }

       @Override
        public void onCreate(Bundle savedInstanceState)
        {
        	super.onCreate(savedInstanceState);
        	addPreferencesFromResource(R.xml.preferences);
        	// With false, XML defaults are written only if they have not been applied before, so
        	// values the user already set are kept.
        	PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

            // Hide internal values from the settings screen
        	PreferenceScreen ps=getPreferenceScreen();
		// These keys are only taken off the screen; their stored values are not touched.
		ps.removePreference(findPreference("last_notify_month"));
		ps.removePreference(findPreference("count_filtered"));
		ps.removePreference(findPreference("used_receiver"));
		ps.removePreference(findPreference("concurrent_package"));
		ps.removePreference(findPreference("test_counter"));
		ps.removePreference(findPreference("pref_shortlen"));
		ps.removePreference(findPreference("pref_on_first_mes"));
		ps.removePreference(findPreference("pref_on"));
		ps.removePreference(findPreference("pref_num_without_plus"));
		ps.removePreference(findPreference("pref_short"));
		ps.removePreference(findPreference("pref_not_contacts"));
		ps.removePreference(findPreference("version_code"));
		ps.removePreference(findPreference("oldDefSmsApp"));
	     ps.removePreference(findPreference("license_agreed"));
	     ps.removePreference(findPreference("readme_shown"));
		ps.removePreference(findPreference("readme44_shown"));
		ps.removePreference(findPreference("hide_low_bar"));
		ps.removePreference(findPreference("last_process_day"));
	     ps.removePreference(findPreference("messages_from_process"));

            // Runs once at creation so the screen opens with states that match the stored values,
            // before any change event arrives.
            updatePreferenceSummaries(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

            // The mark text and black list summaries are set here and in onSharedPreferenceChanged
            // rather than in updatePreferenceSummaries. Each falls back to its resource default
            // when unset.
            Preference p=findPreference("pref_markText");
            p.setSummary(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
        		getString("pref_markText", getResources().getText(R.string.pref_markText_default).toString()));
            p=findPreference("pref_blText");
            p.setSummary(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
        		getString("pref_blText", getResources().getText(R.string.pref_bl_default).toString()));
        } 

        /**
         * Pairs with onResume. While paused no listener is attached, and resuming does not refresh
         * the states.
         */
        @Override
        protected void onPause()
        {
            super.onPause();
 
            // Unregister listener
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
           }
 
           @Override
           protected void onResume()
           {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
           }
	    
	    /**
	     * Seven keys trigger a full refresh, and pref_markText and pref_blText update only their
	     * own summary. Any other key is ignored, including the checkbox the refresh may uncheck,
	     * so a refresh does not retrigger itself.
	     */
	    @Override
	    public void onSharedPreferenceChanged
	    (SharedPreferences settings, String key)
	    {
		  if (key.contentEquals("pref_unknown_is_spammers"))
			  updatePreferenceSummaries(settings);
                    if (key.contentEquals("pref_spam_words"))
                    updatePreferenceSummaries(settings);
                    if (key.contentEquals("pref_not_spam_words"))
			    updatePreferenceSummaries(settings);
                    if (key.contentEquals("pref_markType"))
			    updatePreferenceSummaries(settings);
                    if (key.contentEquals("pref_short_len"))
			    updatePreferenceSummaries(settings);
                    if (key.contentEquals("pref_verylong_len"))
			    updatePreferenceSummaries(settings);
                    if (key.contentEquals("pref_use_black_list"))
			    updatePreferenceSummaries(settings);
                    if (key.contentEquals("pref_markText"))
                    {
                	    	Preference p=findPreference("pref_markText");
                    	p.setSummary(settings.
                		getString("pref_markText", getResources().getText(R.string.pref_markText_default).toString()));
                    }
                    if (key.contentEquals("pref_blText"))
                    {
                	    	Preference p=findPreference("pref_blText");
                    	p.setSummary(settings.
                		getString("pref_blText", getResources().getText(R.string.pref_bl_default).toString()));
                    }
		  
	    }
        
}
