/*
 * Evaluates script integer expressions by recursive descent and keeps the variables that
 * assignments set. eval either stores an assignment or parses with sum, product and factor, which
 * share the text and pos cursor. sum handles + and -, product handles * / % on top of factor, so
 * those bind tighter, and factor reads a unary minus, a bracketed sum or one token. Because the
 * cursor is instance state, one evaluation must finish before another starts.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Named integer variables of the scripts. eval takes an integer expression with + - * / %,
 * parentheses, numbers and names (letters, digits, '.', '_'; an unset name is 0), or an
 * assignment "name=expression", which stores and returns the value.
 */
public final class Variables {


	private final Hashtable values = new Hashtable();
	private String text;
	private int pos;


	public final long eval(String expression) {
		String s = expression.trim();
		int eq = s.indexOf('=');
		// The split is at the first '=', so "a=b=3" stores 3 in b and then in a; a leading '=' is
		// no assignment and fails to parse.
		if (eq > 0) {
			long value = eval(s.substring(eq + 1));
			values.put(s.substring(0, eq).trim(), new Long(value));
			return value;
		}
		text = s;
		pos = 0;
		long value = sum();
		// Unread text, such as two operands with no operator between them, rejects the whole
		// expression.
		if (pos < text.length())
			throw new IllegalArgumentException("eval: " + expression);
		return value;
	}

	public final String[] getNames() {
		String[] names = new String[values.size()];
		int i = 0;
		for (Enumeration e = values.keys(); e.hasMoreElements(); )
			names[i++] = (String)e.nextElement();
		return names;
	}

	/**
	 * Example "2+3*4": product returns 2, '+' follows, product reads 3*4=12, the result is 14.
	 */
	private long sum() {
		long value = product();
		while (true) {
			char c = next();
			if (c == '+') {
				pos++;
				value += product();
			} else if (c == '-') {
				pos++;
				value -= product();
			} else
				return value;
		}
	}

	private long product() {
		long value = factor();
		while (true) {
			char c = next();
			if (c == '*') {
				pos++;
				value *= factor();
			} else if (c == '/') {
				pos++;
				// Long division truncates toward zero; a zero divisor throws ArithmeticException.
				value /= factor();
			} else if (c == '%') {
				pos++;
				value %= factor();
			} else
				return value;
		}
	}

	private long factor() {
		char c = next();
		if (c == '-') {
			pos++;
			return -factor();
		}
		if (c == '(') {
			pos++;
			long value = sum();
			if (next() != ')')
				throw new IllegalArgumentException("eval: " + text);
			pos++;
			return value;
		}
		int start = pos;
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || Character.isLowerCase(text.charAt(pos)) || Character.isUpperCase(text.charAt(pos)) || text.charAt(pos) == '.' || text.charAt(pos) == '_'))
			pos++;
		if (start == pos)
			throw new IllegalArgumentException("eval: " + text);
		String token = text.substring(start, pos);
		if (Character.isDigit(token.charAt(0)))
			return Long.parseLong(token);
		Long value = (Long)values.get(token);
		return value == null ? 0L : value.longValue();
	}

	/**
	 * The next character after blanks, or 0 at the end.
	 */
	private char next() {
		while (pos < text.length() && text.charAt(pos) == ' ')
			pos++;
		return pos < text.length() ? text.charAt(pos) : 0;
	}

}
