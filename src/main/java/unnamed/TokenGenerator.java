/*
 * Builds a token by concatenating an id part, a device key and a nonce, substituting random digit
 * strings for an empty or null id or key. The joined text is shuffled by position swaps driven by
 * a fixed seed string. A six-digit header gives each part's length so the parts can be told apart.
 */
package unnamed;

import java.util.Random;

public final class TokenGenerator {
    public final String generate(String idPart, String deviceKey, String nonce) {
        StringBuffer tokenBuilder = new StringBuffer();
        Random rng = new Random();
        if (idPart == null || idPart.length() == 0) {
            String firstHalf = padNumber(rng.nextInt(), 7);
            // A missing id becomes 13 digits: 7 from one random int plus 6 from another.
            idPart = new StringBuffer(String.valueOf(firstHalf))
                .append(padNumber(rng.nextInt(), 6))
                .toString();
        }
        if (deviceKey == null || deviceKey.length() == 0) {
            deviceKey = padNumber(rng.nextInt(), 5);
        }
        tokenBuilder.append(idPart);
        tokenBuilder.append(deviceKey);
        tokenBuilder.append(nonce);
        String scrambled = scramble(tokenBuilder.toString(), "SCRAMBLE_KEY");
        StringBuffer lengthHeaders = new StringBuffer();
        // Each length takes two digits, so a part of 100 or more characters keeps only its first
        // two digits, giving "10" rather than "100".
        lengthHeaders.append(padNumber(idPart.length(), 2));
        lengthHeaders.append(padNumber(deviceKey.length(), 2));
        lengthHeaders.append(padNumber(nonce.length(), 2));
        return new StringBuffer(String.valueOf(lengthHeaders.toString()))
            .append(scrambled)
            .toString();
    }

    /**
     * Masking clears the sign bit so the text has no minus sign. The result is the first width
     * digits, left-padded with zeros when the number is shorter: 42 at width 5 gives "00042", and
     * 1234567 at width 2 gives "12".
     */
    private static String padNumber(int number, int width) {
        int absValue = number & 0x7fffffff;
        String numString = String.valueOf(absValue);
        int numLength = numString.length();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < width; i++) {
            if (i >= numLength) {
                result.insert(0, '0');
            } else {
                result.append(numString.charAt(i));
            }
        }
        return result.toString();
    }

    private static String scramble(String input, String seed) {
        StringBuffer buffer = new StringBuffer(input);
        for (int i = 0; i < buffer.length(); i++) {
            // Each position swaps with the index given by the seed character's code modulo the
            // buffer length.
            int swapIndex = seed.charAt(i % seed.length()) % buffer.length(),
                temp = buffer.charAt(i);
            buffer.setCharAt(i, buffer.charAt(swapIndex));
            buffer.setCharAt(swapIndex, (char) temp);
        }
        return buffer.toString();
    }
}
