/*
 * Exercises each rule through SpamFilter.check on a fresh Mes, with the preferences set one at a
 * time in between. A verdict comes from is_spam or is_not_spam, and for spam the stored codes are
 * turned into text with getReason, which also shows the order of the lines.
 */
package silent.spam.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;

import silent.spam.Host;
import silent.spam.data.Mes;
import silent.spam.data.SmsInboxUri;
import silent.spam.question.Add2List;

// The filter rules, each through SpamFilter.check on a message, with the reasons in words
public class SpamFilterTest extends Host {
	/**
	 * In seconds, as Mes.dateSeconds expects.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	private Mes mes(String address, String body) {
		Mes mes = new Mes();
		mes.address = address;
		mes.body = body;
		mes.dateSeconds = now;
		return mes;
	}

	private void spam(String address, String body, String reasons) {
		Mes mes = mes(address, body);
		assertTrue(address + " " + body, SpamFilter.is_spam.check(prefs, mes));
		assertEquals(reasons, SpamFilter.getReason(prefs, mes.reason));
	}

	private void notSpam(String address, String body) {
		assertTrue(address + " " + body, SpamFilter.is_not_spam.check(prefs, mes(address, body)));
	}

	@Test
	public void senderAndLengthRules() {
		// With no rule switched on, even a sender name passes.
		notSpam("SHOP", "hello");
		pref("pref_not_numbers_is_spammers", true);
		spam("SHOP", "hello", "The sender is not a number");
		pref("pref_long_numbers_without_plus_is_spammers", true);
		pref("pref_short_numbers_is_spammers", true);
		// 11 digits with no plus is over the default short length of 5, while "12345" reaches
		// exactly 5 and counts as short.
		spam("89001234567", "hello", "A long number without +");
		notSpam("+79001234567", "hello");
		spam("12345", "hello", "A short number");
		pref("pref_short_len", "3");
		// A plus makes the address exempt from the long rule, and at 5 characters it is above the
		// new short length of 3.
		notSpam("+1234", "hello");
		spam("123", "hello", "A short number");
		pref("pref_verylong_len", "10");
		notSpam("+79001234567", "0123456789");
		// An 11-character body is over 10, and both reason lines appear in rule order.
		spam("SHOP", "01234567890", "The sender is not a number\nA very long message");
	}

	@Test
	public void wordRules() {
		pref("pref_spam_words", "win*, prize");
		pref("pref_not_spam_words", "mom");
		spam("+15550001", "You are a WINNER", "The text holds a spam word");
		spam("+15550001", "a prize today", "The text holds a spam word");
		// "prize" must not match "prizes", and "mom" exempts the text even though it holds
		// "prize".
		notSpam("+15550001", "prizes");
		notSpam("+15550001", "a prize for mom");
	}

	@Test
	public void contactRulesAndTheirOrder() {
		Add2List.addToContacts(prefs, "+15550001");
		pref("pref_not_contacts_is_spammers", true);
		// The sender added as a contact passes, and any other sender is spam.
		notSpam("+15550001", "hi");
		spam("+15550002", "hi", "The sender is not in the contacts");

		pref("pref_not_contacts_is_spammers", false);
		pref("pref_unknown_is_spammers", true);
		spam("+15550002", "hi", "An unknown sender");
		ContentValues earlier = new ContentValues();
		earlier.put("address", "+15550002");
		earlier.put("body", "hello");
		earlier.put("date", (now - 60) * 1000);
		app.getContentResolver().insert(SmsInboxUri.smsInboxUri, earlier);
		// An earlier inbox SMS from the same sender means it is no longer a first message, so the
		// unknown rule fails.
		notSpam("+15550002", "hi");

		pref("pref_spam_words", "prize");
		pref("pref_use_white_list", true);
		// The white list exempts the contact, and a stranger gets both the spam-word and the
		// unknown reasons.
		notSpam("+15550001", "a prize");
		spam("+15550003", "a prize", "The text holds a spam word\nAn unknown sender");
		assertTrue(Add2List.addToBlackList(prefs, "+15550001"));
		pref("pref_use_black_list", true);
		// The black list wins over the white list for the same contact.
		spam("+15550001", "hi", "The sender is on the black list");
	}
}
