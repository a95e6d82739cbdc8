/*
 * Decides whether an SMS is spam by running on-off rules, each read from the shared preferences,
 * against a Mes. Each constant implements holds, and callers go through check, which appends the
 * constant's code to the message only when the rule holds and the code is nonzero. is_spam
 * combines the rules: the black list first, then two exemptions, then every remaining spam rule
 * taken in declaration order. The constants with code 0 are helpers or aggregates that never leave
 * a code of their own, and getReason turns a stored code list back into text lines.
 */
package silent.spam.filter;

import android.database.Cursor;
import android.provider.ContactsContract;

import silent.spam.PrefsContext;
import silent.spam.R;
import silent.spam.SmsUtils;
import silent.spam.data.Mes;

/**
 * The filter rules, switched on the settings screen. A rule that holds appends its code to the
 * message's reason list; the aggregate is_spam stores that list in mes.reason.
 */
public enum SpamFilter {
	black_list(1, R.string.reason_black_list) {
		boolean holds(PrefsContext prefs, Mes mes) {
			// The contact lookup runs only when the black list is switched on; contact 0 covers
			// both a disabled list and a sender with no contact.
			long contact = prefs.prefs.getBoolean("pref_use_black_list", false) ? SmsUtils.resolveContactId(prefs, mes) : 0;
			if (contact == 0) {
				return false;
			}
			String note = prefs.prefs.getString("pref_blText", prefs.context.getResources().getText(R.string.pref_bl_default).toString());
			// The numbered placeholders ?1, ?2 and ?3 bind these arguments in order, and the %
			// wrapping makes LIKE match a note that holds the configured text anywhere.
			String[] selectionArgs = { Long.toString(contact), ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, "%" + note + "%" };
			Cursor cs = prefs.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data._ID },
					ContactsContract.Data.CONTACT_ID + " == ?1 and " + ContactsContract.Data.MIMETYPE + " == ?2 and "
							+ ContactsContract.CommonDataKinds.Note.NOTE + " LIKE ?3", selectionArgs, null);
			// moveToFirst is true only if at least one note row matched, and the cursor is closed
			// before that answer is returned.
			boolean found = cs.moveToFirst();
			cs.close();
			return found;
		}
	},
	white_list(2, R.string.reason_white_list) {
		boolean holds(PrefsContext prefs, Mes mes) {
			// Holds for any sender that resolveContactId maps to a nonzero contact id.
			return prefs.prefs.getBoolean("pref_use_white_list", false) && SmsUtils.resolveContactId(prefs, mes) != 0;
		}
	},
	not_spam_words(3, R.string.reason_not_spam_words) {
		boolean holds(PrefsContext prefs, Mes mes) {
			// An empty preference splits into one blank pattern, which containsWord skips, so the
			// rule never holds.
			return containsWord(mes.body, prefs.prefs.getString("pref_not_spam_words", ""));
		}
	},
	spam_words(4, R.string.reason_spam_words) {
		boolean holds(PrefsContext prefs, Mes mes) {
			return containsWord(mes.body, prefs.prefs.getString("pref_spam_words", ""));
		}
	},
	not_number(5, R.string.reason_not_number) {
		boolean holds(PrefsContext prefs, Mes mes) {
			return prefs.prefs.getBoolean("pref_not_numbers_is_spammers", false) && SmsUtils.isNonNumeric(mes.address);
		}
	},
	long_without_plus(6, R.string.reason_long_without_plus) {
		boolean holds(PrefsContext prefs, Mes mes) {
			// The address must be numeric with no leading plus: with the default short length of
			// 5, "89001234567" (11 > 5) holds.
			return prefs.prefs.getBoolean("pref_long_numbers_without_plus_is_spammers", false) && !SmsUtils.isNonNumeric(mes.address)
					&& !mes.address.startsWith("+") && mes.address.length() > shortLength(prefs);
		}
	},
	short_number(7, R.string.reason_short_number) {
		boolean holds(PrefsContext prefs, Mes mes) {
			// The length here counts a leading plus: with a short length of 3, "+1234" (5 > 3)
			// fails and "123" holds.
			return prefs.prefs.getBoolean("pref_short_numbers_is_spammers", false) && !SmsUtils.isNonNumeric(mes.address)
					&& mes.address.length() <= shortLength(prefs);
		}
	},
	not_in_contacts(8, R.string.reason_not_in_contacts) {
		boolean holds(PrefsContext prefs, Mes mes) {
			// The helper's code is 0, so only this rule's own code, 8, is recorded.
			return prefs.prefs.getBoolean("pref_not_contacts_is_spammers", false) && not_found_in_contacts.check(prefs, mes);
		}
	},
	unknown(9, R.string.reason_unknown) {
		boolean holds(PrefsContext prefs, Mes mes) {
			// is_first_mes, which queries the SMS stores, is reached only for a sender with no
			// contact.
			return prefs.prefs.getBoolean("pref_unknown_is_spammers", false) && not_found_in_contacts.check(prefs, mes)
					&& is_first_mes.check(prefs, mes);
		}
	},
	very_long(10, R.string.reason_very_long) {
		boolean holds(PrefsContext prefs, Mes mes) {
			// A value of 0 switches the rule off; with 10, an 11-character body holds and a
			// 10-character body does not.
			int length = Integer.parseInt(prefs.prefs.getString("pref_verylong_len", "0"));
			return length > 0 && mes.body.length() > length;
		}
	},
	is_spam(0, 0) {
		boolean holds(PrefsContext prefs, Mes mes) {
			// The black list is checked first, and when it holds, no other rule runs, so the
			// stored list is only "|1|".
			boolean spam = black_list.check(prefs, mes);
			// A white-listed sender or a text with a not-spam word stops the scan, and that
			// exemption's own code (2 or 3) is still recorded.
			if (!spam && !white_list.check(prefs, mes) && !not_spam_words.check(prefs, mes)) {
				// Every rule is tried, so each one that holds leaves its code.
				for (int i = spam_words.ordinal(); i <= very_long.ordinal(); i++) {
					spam |= values()[i].check(prefs, mes);
				}
			}
			mes.reason = mes.takeReasons();
			return spam;
		}
	},
	is_not_spam(0, 0) {
		boolean holds(PrefsContext prefs, Mes mes) {
			// is_spam still fills mes.reason here, because this constant's code is 0 and adds
			// nothing.
			return !is_spam.check(prefs, mes);
		}
	},
	not_found_in_contacts(0, 0) {
		boolean holds(PrefsContext prefs, Mes mes) {
			return SmsUtils.resolveContactId(prefs, mes) == 0;
		}
	},
	is_first_mes(0, 0) {
		boolean holds(PrefsContext prefs, Mes mes) {
			return !SmsUtils.hasPriorSmsFrom(prefs, mes) && !SmsUtils.hasSmsFromSender(prefs, mes.address);
		}
	};

	/**
	 * The number written into the stored reason list; 0 marks constants that never append.
	 */
	private final int code;
	/**
	 * A string resource id for getReason, and 0 for the constants with code 0.
	 */
	private final int reasonText;

	SpamFilter(int code, int reasonText) {
		this.code = code;
		this.reasonText = reasonText;
	}

	abstract boolean holds(PrefsContext prefs, Mes mes);

	/**
	 * Calling holds directly would skip recording the code, so rules call each other through
	 * check.
	 */
	public boolean check(PrefsContext prefs, Mes mes) {
		boolean held = holds(prefs, mes);
		if (held && code != 0) {
			mes.appendReason(this);
		}
		return held;
	}

	public int getCode() {
		return code;
	}

	/**
	 * One line of words for each code in a stored reason list such as "|4|8|".
	 */
	public static String getReason(PrefsContext prefs, String reasons) {
		// Lines follow declaration order, not stored order: "|9|4|" gives the spam-word line
		// first. The bars stop "|1|" from matching inside "|10|".
		String result = "";
		for (SpamFilter filter : values()) {
			if (filter.code != 0 && reasons.contains("|" + filter.code + "|")) {
				result += (result.equals("") ? "" : "\n") + prefs.context.getResources().getText(filter.reasonText);
			}
		}
		return result;
	}

	static int shortLength(PrefsContext prefs) {
		// The value must parse as an integer, or parseInt throws NumberFormatException.
		return Integer.parseInt(prefs.prefs.getString("pref_short_len", "5"));
	}

	// true if the text holds one of the comma-separated patterns
	static boolean containsWord(String text, String patterns) {
		// "win*, prize" gives the patterns "win*" and "prize" after trimming, and the first
		// pattern that matches returns true.
		for (String pattern : patterns.split(",")) {
			if (!pattern.trim().equals("") && SmsUtils.matchesPattern(text, pattern.trim())) {
				return true;
			}
		}
		return false;
	}
}
