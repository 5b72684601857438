/*
 * Loads a whole text file or stream into memory, splits it into lines and hands them out one at a
 * time through getInt, getLong and getString, which share one cursor. Separately, readObject
 * deserializes one Java-serialized object from a file.
 */
package melvoza;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;

public class ObjectReader
{

	private List<String>	lines;
	private int			counter	= -1;
	private String		last;

	public ObjectReader(String fileName)
	{
		try (InputStream is = new FileInputStream(fileName))
		{
			byte[] byteArray = IOUtils.toByteArray(is);
			String input = new String(byteArray);
			this.lines = new ArrayList<String>();
			// Each CR or LF separates tokens and empty tokens are skipped, so blank lines vanish
			// and CRLF counts once. Bytes are decoded with the platform default charset.
			StringTokenizer tok = new StringTokenizer(input, "\r\n");
			while (tok.hasMoreElements())
				this.lines.add(tok.nextToken());
			this.counter = 0;
		}
		catch (IOException e)
		{
			// A file that cannot be read is reported to the caller, not taken as empty.
			throw new UncheckedIOException(e);
		}
	}

	public ObjectReader(InputStream in)
	{
		try
		{
			byte[] byteArray = IOUtils.toByteArray(in);
			String input = new String(byteArray);
			this.lines = new ArrayList<String>();
			StringTokenizer tok = new StringTokenizer(input, "\r\n");
			while (tok.hasMoreElements())
				this.lines.add(tok.nextToken());
			this.counter = 0;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Returns null on any failure, such as a missing file or an unknown class, after printing the
	 * stack trace.
	 */
	public static Object readObject(String file)
	{
		try (FileInputStream istream = new FileInputStream(file))
		{
			ObjectInputStream ois = new ObjectInputStream(istream);
			return ois.readObject();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public int getInt()
	{
		try
		{
			this.last = this.readLine();
			// The line is consumed even if parsing fails; past the last line readLine gives null,
			// valueOf throws, and 0 is returned, as for "12a".
			return Integer.valueOf(this.last);
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
			return 0;
		}
	}

	public long getLong()
	{
		try
		{
			this.last = this.readLine();
			return Long.valueOf(this.last);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	public String getString()
	{
		try
		{
			this.last = this.readLine();
			return this.last;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void close()
	{}

	private String readLine()
	{
		// The cursor advances only when a line is returned, so calls past the end keep returning
		// null.
		if (this.counter < this.lines.size()) return this.lines
			.get(this.counter++);
		else
			return null;
	}
}
