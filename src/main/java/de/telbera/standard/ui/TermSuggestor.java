package de.telbera.standard.ui;

import java.util.List;

/**
 * Methoden für eine Suggestivtextbox
 */
public interface TermSuggestor {
	/**
	 * Liefert eine Liste von Worten, die dem Prefix entsprechen (beginnend mit prefix)
	 * @param prefix Das vom Nutzer eingegebene Prefix
	 * @param numSuggestions Anzahl der anzuzeigenden Suggestions
	 * @return Liste mit Termen, die mit dem Prefix beginnen
	 */
	public List<String> suggestTerms(String prefix,
			int numSuggestions);
}
