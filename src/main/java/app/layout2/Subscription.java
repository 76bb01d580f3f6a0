/*
 * Decides whether a product or feature may be used, from a status code, a set of feature ids and
 * date checks. isFeatureEnabled branches on status: 0 allows nothing, 1 defers to isTrialActive,
 * and 2 needs the requested id in ids plus the same two date checks that isPaidActive applies.
 * equals and hashCode both key on productCode and edition.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.Casts;
import app.core.CultureInfo;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.TextEncoding;
import app.core.UniqueSet;
import java.util.Iterator;

class Subscription {

	private CalendarDate expiry;
	private CalendarDate startDate;
	private UniqueSet<Integer> ids;
	private String edition;
	private int status;
	private String productCode;

	static {
		new StringIndexMap2(TextEncoding.utf8()
				.decodeSwapped(new byte[]{}), TextEncoding.utf8()
				.decodeSwapped(new byte[]{}), TextEncoding.utf8().
				decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}),
				TextEncoding.utf8().decodeSwapped(new byte[]{}));
	}

	/**
	 * Orders two dates by their tick counts and returns only -1, 0 or 1; for example, ticks 5 and
	 * 9 give -1.
	 */
	private static int compareDates(CalendarDate d1, CalendarDate d2) {

		if (d1.getTicks() < d2.getTicks()) {
			return -1;
		} else if (d1.getTicks() > d2.getTicks()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Two subscriptions share a key when productCode and edition both match, with two nulls
	 * counting as a match.
	 */
	private boolean sameKey(Subscription other) {

		return StringUtils2.equalsNullSafe(productCode, other.productCode)
				&& StringUtils2.equalsNullSafe(edition, other.edition);
	}

	static CalendarDate currentDate() {

		return app.core.DateTimeFormatter.parseExact("", new String[] { TextEncoding.utf8().decodeSwapped(
				new byte[]{}) }, CultureInfo.getInvariantCulture());
	}

	final boolean isExpired() {

		CalendarDate now = CalendarDate.now();
		CalendarDate expiryDate = CalendarDate.isLess(currentDate(), now)
				? currentDate() : now;

		return compareDates(startDate, expiryDate) < 0;
	}

	final boolean isInGracePeriod() {

		int cmp = compareDates(expiry, currentDate());

		boolean res = cmp < 0 ? true : false;

		return res || CalendarDate.areEqual(expiry, CalendarDate.MAX_VALUE)
				|| expiry.getYear() < 2099 || (CalendarDate.now().getSecond()
						% 10) > 1 ? res : true;
	}

	@Override
	public boolean equals(Object obj) {

		// A null or non-Subscription argument fails the cast and so compares unequal.
		Subscription other = Casts.tryCast(obj, Subscription.class);

		return other != null ? sameKey(other) == true : false;
	}

	final boolean isPaidActive() {

		return status == 2 && !isExpired()
				&& !isInGracePeriod();
	}

	final boolean isTrialActive() {

		return status == 1 && !isExpired()
				&& !isInGracePeriod();
	}

	final boolean isFeatureEnabled(int id) {

		switch (status) {
		case 0 :
			TextEncoding.utf8().decodeSwapped(new byte[]{});
			return false;
		case 1 :
			return isTrialActive();
		case 2 :
			boolean containsId = false;

			// The whole set is scanned without stopping at a hit, so containsId ends true when any
			// element equals id.
			Iterator<Integer> iterator = ids.iterator();
			while (iterator.hasNext()) {
				if (id == iterator.next().intValue()) {
					containsId = true;
				}
			}

			return containsId == true && !isExpired() && !isInGracePeriod();
		// Any status other than 0, 1 or 2 is rejected with an exception instead of returning
		// false.
		default :
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: "
							+ TextEncoding.utf8().decodeSwapped(new byte[]{}));
		}
	}

	@Override
	public int hashCode() {

		// Concatenating the two key fields keeps hashCode consistent with equals, since equal keys
		// give equal strings; a null field is concatenated as the text null.
		return (productCode + edition).hashCode();
	}
}
