/*
 * Holds one chat message as parsed fields. It turns the text timestamp dt into a Date and into a
 * day-level display string. It orders messages by the numeric sequence sq, so sorting puts the
 * highest sequence first.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MensagemJson implements Serializable, Comparable<MensagemJson> {

	private static final long serialVersionUID = 6218336414562201749L;

	public String sq;
	public String tx;
	public String tu;
	public String au;
	public String dt;
	public boolean eu;

	/**
	 * Parses dt with the fixed pattern year-month-day hour:minute:second. Any failure, including a
	 * null dt, falls back to the current time, so callers never receive null.
	 */
	public Date getData() {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dt);
		} catch (Exception e) {
			return new Date();
		}
	}

	public String getDataStr() {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(getData());
	}

	@Override
	public int compareTo(MensagemJson outra) { // the newest first: MensagensActivity inserts older ones one by one at the top
		return Integer.compare(outra.sequencial(), sequencial());
	}

	/**
	 * A null or non-numeric sq counts as 0, so that message sorts after every positive sequence.
	 * For example, comparing "12" with "7" calls Integer.compare(7, 12), which is negative, so 12
	 * comes first.
	 */
	private int sequencial() {
		try {
			return Integer.parseInt(sq);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
