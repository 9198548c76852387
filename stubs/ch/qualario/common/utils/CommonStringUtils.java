// Stand-in for the maker's separate common library, which no registry serves: only the two
// members RestClientTemplate calls, handed on to the JDK's String methods.
package ch.qualario.common.utils;

public final class CommonStringUtils
{
	private CommonStringUtils()
	{
	}

	/**
	 * True when the text is neither null nor "".
	 */
	public static boolean isNotEmpty(String text)
	{
		return text != null && !text.isEmpty();
	}

	/**
	 * True when the text is null, "" or whitespace only.
	 */
	public static boolean isBlank(String text)
	{
		return text == null || text.isBlank();
	}
}
