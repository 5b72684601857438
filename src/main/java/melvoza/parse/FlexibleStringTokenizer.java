/*
 * Splits a string on one or more separator strings, but separators inside quotes or brackets do
 * not split. The work is lazy: the first hasMoreElements or nextElement call runs read. read masks
 * separators inside each enabled quote or bracket pair with <S#> placeholders, then cuts the
 * buffer at the earliest separator again and again. addElement restores the placeholders and drops
 * empty pieces. The Enumeration methods and the Iterator share one elements list and one index, so
 * tokens are consumed once and a second pass yields nothing.
 */
package melvoza.parse;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

public class FlexibleStringTokenizer implements Enumeration<String>, Iterable<String>
{
	/**
	 * An element that is exactly this text is stored as the empty string.
	 */
	public static final String EMPTY = "<empty>";	
	private String buffer;
	/**
	 * Iterating the sorted set gives each separator a fixed position i, and both masking and
	 * restoring use that position for <S i>. The set-taking constructor and setSeparators keep the
	 * caller's set itself, not a copy.
	 */
	private TreeSet<String> separators = new TreeSet<String>();
	private ArrayList<String> elements = new ArrayList<String>();
	private int index = 0;
	private boolean read = false;
	private boolean acceptEmptyElements = false;
	private boolean considerQuotes = true;
	private boolean considerSingleQuotes = true;
	private boolean considerBrackets = true;
	private boolean considerSquareBrackets = true;
	private boolean considerCurlyBrackets = true;
	
	public FlexibleStringTokenizer()
	{
		this("");
	}
	
	public FlexibleStringTokenizer(String input)
	{
		this(input, " ");
	}
	
	public FlexibleStringTokenizer(String input, String separator)
	{
		// The String constructor throws NullPointerException on null input.
		buffer = new String(input);
		separators.clear();
		separators.add(separator);
	}
	
	public FlexibleStringTokenizer(String input, TreeSet<String> separators)
	{
		buffer = new String(input);
		this.separators = separators;
	}
	
	private void read()
	{
		this.elements.clear();
		int start = 0;
		String separator = null;
		if(considerQuotes)
			maskSeparatorsBetween("\"", "\"");
		if(considerSingleQuotes)
			maskSeparatorsBetween("'", "'");		
		if(considerBrackets)
			maskSeparatorsBetween("(", ")");
		if(considerSquareBrackets)
			maskSeparatorsBetween("[", "]");
		if(considerCurlyBrackets)
			maskSeparatorsBetween("{", "}");
		
		// Takes the nearest separator after start. On equal positions the one earlier in sorted
		// order wins, because the test is strict. With {",", " "}, the string "a,b c" yields "a",
		// "b" and "c". A trailing separator ends the loop without adding an element.
		while(start < buffer.length())
		{			
			int first = Integer.MAX_VALUE;
			boolean found = false;
			for(String sep : separators)
			{
				int sp = buffer.indexOf(sep, start);
				if(sp >= 0 && sp < first)
				{
					first = sp;
					separator = sep;
					found = true;
				}
			}
			if(!found)
			{
				addElement(buffer.substring(start, buffer.length() ));
				break;
			}
			
			addElement(buffer.substring(start, first));
			start = first + separator.length();
		}
		
		read = true;
	}
	
	// replaces separators between open and close with <S#> placeholders so they are not split on
	private void maskSeparatorsBetween(String open, String close)
	{
		// If there is no closing mark, masking runs to the end of the buffer. Take `a "b c" d`
		// with " ": first=2, last=6, and the buffer becomes `a "b<S0>c" d`. start is set to the
		// closing quote and then incremented, so a closing quote is never taken as a new opening.
		for(int start = 0 ; start < buffer.length() ; start++)
		{
			int first = buffer.indexOf(open, start);
			if(first < 0)
				break;
			
			start = first;
			
			int last = buffer.indexOf(close, start + 1);
			if(last < 0)
				last = buffer.length();
		
			String sub = buffer.substring(first, last);
			int i = 0;
			for(String sep : separators)
			{
				// Separators are replaced one after another in sorted order, so a later separator
				// can match text that an earlier replacement produced.
				sub = sub.replace(sep, "<S" + i + ">");
				i++;
			}
			
			buffer = buffer.substring(0, first) + sub + buffer.substring(last);
			
			start = (buffer.substring(0, first) + sub).length();
		}
	}
	
	private void readOld()
	{
		this.elements.clear();
		int start = 0;
		String separator = null;
		if(considerQuotes)
		{
			while(start < buffer.length())
			{
				if("\"".equals(separator))
				{
					int first = buffer.indexOf("\"", start);
					if(first < 0)
						first = buffer.length();
					addElement("\"" + buffer.substring(start, first) + "\"");
					start = first + separator.length();
					separator = null;
					continue;
				}
					
				int first = buffer.indexOf("\"", start);
				boolean found = false;
				if(first < 0)
					first = Integer.MAX_VALUE;
				else
				{
					separator = "\"";
					found = true;
				}
				
				for(String sep : separators)
				{
					int sp = buffer.indexOf(sep, start);
					if(sp >= 0 && sp < first)
					{
						first = sp;
						separator = sep;
						found = true;
					}
				}
				
				if(!found)
				{
					addElement(buffer.substring(start, buffer.length() ));
					break;
				}
				
				addElement(buffer.substring(start, first));
				start = first + separator.length();
			}
		}
		else if(considerBrackets)
		{
			while(start < buffer.length())
			{
				if("(".equals(separator))
				{
					int first = buffer.indexOf(")", start);
					if(first < 0)
						first = buffer.length();
					addElement("(" + buffer.substring(start, first) + ")");
					start = first + separator.length();
					separator = null;
					continue;
				}
					
				int first = buffer.indexOf("(", start);
				boolean found = false;
				if(first < 0)
					first = Integer.MAX_VALUE;
				else
				{
					separator = "(";
					found = true;
				}
				
				for(String sep : separators)
				{
					int sp = buffer.indexOf(sep, start);
					if(sp >= 0 && sp < first)
					{
						first = sp;
						separator = sep;
						found = true;
					}
				}
				
				if(!found)
				{
					addElement(buffer.substring(start, buffer.length() ));
					break;
				}
				
				addElement(buffer.substring(start, first));
				start = first + separator.length();
			}
		}
		else
		{
			maskSeparatorsBetween("\"", "\"");
			while(start < buffer.length())
			{			
				int first = Integer.MAX_VALUE;
				boolean found = false;
				for(String sep : separators)
				{
					int sp = buffer.indexOf(sep, start);
					if(sp >= 0 && sp < first)
					{
						first = sp;
						separator = sep;
						found = true;
					}
				}
				if(!found)
				{
					addElement(buffer.substring(start, buffer.length() ));
					break;
				}
				
				addElement(buffer.substring(start, first));
				start = first + separator.length();
			}
		}
		
		read = true;
	}
	
	private void addElement(String el)
	{
		if(el != null)
		{
			int i = 0;
			for(String sep : separators)
			{
				el = el.replace("<S" + i + ">", sep);
				i++;
			}
			// With acceptEmptyElements, "a  b" split on " " gives "a", "" and "b"; without it,
			// only "a" and "b".
			if(acceptEmptyElements || !el.equals(""))
			{
				if(EMPTY.equals(el))
					elements.add("");
				else
					elements.add(el);
			}
		}
	}
	
	public boolean hasMoreTokens()
	{
		return hasMoreElements();
	}
	
	@Override
	public boolean hasMoreElements()
	{
		if(!read)
			read();
		return index < elements.size();
	}

	@Override
	public String nextElement()
	{
		if(!read)
			read();
		// Calling this past the last element throws IndexOutOfBoundsException from ArrayList.get.
		return elements.get(index++);
	}
	
	public static void main(String[] args)
	{
		// This prints five tokens. The quoted phrase and the bracketed group each stay whole
		// because their spaces are masked.
		String test = "kowalski java \"Jan Kowalski ist supi\" (type:B2B,Enterprise AND sector:12,13,14) activities:34,35,36";
		TreeSet<String> separators = new TreeSet<String>();
		separators.add(" ");
		FlexibleStringTokenizer tok = new FlexibleStringTokenizer(test, separators);
		tok.setConsiderBrackets(true);
		for(String el : tok)
			System.out.println("- " + el);			
	}
	
	@Override
	public Iterator<String> iterator()
	{
		// Wraps this tokenizer's own state and keeps no separate cursor.
		return new Iterator<String>()
		{
			@Override
			public String next()
			{
				return nextElement();
			}
			
			@Override
			public boolean hasNext()
			{
				return hasMoreElements();
			}
		};
	}

	public String nextToken()
	{
		return nextElement();
	}
	
	public TreeSet<String> getSeparators()
	{
		return separators;
	}

	/**
	 * Has no effect once read has run, because read is not repeated. The same holds for the
	 * consider and acceptEmptyElements setters.
	 */
	public void setSeparators(TreeSet<String> separators)
	{
		this.separators = separators;
	}

	public boolean isAcceptEmptyElements()
	{
		return acceptEmptyElements;
	}

	public void setAcceptEmptyElements(boolean acceptEmptyElements)
	{
		this.acceptEmptyElements = acceptEmptyElements;
	}

	public boolean isConsiderQuotes()
	{
		return considerQuotes;
	}

	public void setConsiderQuotes(boolean considerQuotes)
	{
		this.considerQuotes = considerQuotes;
	}

	public boolean isConsiderBrackets()
	{
		return considerBrackets;
	}

	public void setConsiderBrackets(boolean considerBrackets)
	{
		this.considerBrackets = considerBrackets;
	}

	public boolean isConsiderSquareBrackets()
	{
		return considerSquareBrackets;
	}

	public void setConsiderSquareBrackets(boolean considerSquareBrackets)
	{
		this.considerSquareBrackets = considerSquareBrackets;
	}

	public boolean isConsiderCurlyBrackets()
	{
		return considerCurlyBrackets;
	}

	public void setConsiderCurlyBrackets(boolean considerCurlyBrackets)
	{
		this.considerCurlyBrackets = considerCurlyBrackets;
	}

	public boolean isConsiderSingleQuotes()
	{
		return considerSingleQuotes;
	}

	public void setConsiderSingleQuotes(boolean considerSingleQuotes)
	{
		this.considerSingleQuotes = considerSingleQuotes;
	}
	
	public static String clearQuotesAndTrim(String input)
	{
		if(input != null)
		{
			// Strips every leading and trailing double quote, then trims. Whitespace outside the
			// quotes blocks stripping, so ` "x" ` becomes `"x"`. Null is returned unchanged.
			StringBuilder ret=  new StringBuilder(input);
			while(ret.length() > 0 && ret.charAt(0) == '"')
				ret.delete(0, 1);
			while(ret.length() > 0 && ret.charAt(ret.length() - 1) == '"')
				ret.delete(ret.length() - 1, ret.length());
			return ret.toString().trim();
		}
		return input;
	}
}
