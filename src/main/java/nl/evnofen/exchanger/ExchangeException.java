/*
 * Checked exception that carries a message together with the Saxon failure that caused it.
 */
package nl.evnofen.exchanger;

import net.sf.saxon.s9api.SaxonApiException;

public class ExchangeException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExchangeException(String message, SaxonApiException cause) {
		super(message, cause);
	}
}
