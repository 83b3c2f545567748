package unnamed;

/**
 * The multi-tap tables of MultiTapInput, indexed by key: the digits 0-9,
 * then 10 for '*' and 11 for '#'. A letters entry is the cycle of one key
 * and ends with the key's digit; a symbols entry is what the key types in
 * the digit mode (123) and in numeric fields.
 */
final class Strings {
	static String[] letters = { " 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5",
			"mno6", "pqrs7", "tuv8", "wxyz9", "*", "#" };
	static String[] symbols = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "*", "#" };
}
