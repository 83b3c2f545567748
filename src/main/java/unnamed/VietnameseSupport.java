/*
 * Rewrites Vietnamese text so that a base vowel followed by one of five Unicode combining tone
 * marks becomes a single precomposed character, taken from a static table that maps each vowel to
 * its five toned forms. The text is also reported as left-to-right, and needsSpacing returns true
 * for any character.
 */
package unnamed;

import java.util.Hashtable;

public final class VietnameseSupport implements Charset {
   /**
    * Each entry's array is ordered grave, hook above, tilde, acute, dot below; the switch in
    * prepareText depends on that order.
    */
   private static final Hashtable toneTable;

   static {
      (toneTable = new Hashtable()).put(new Character('a'), new char[]{'à', 'ả', 'ã', 'á', 'ạ'});
      toneTable.put(new Character('A'), new char[]{'À', 'Ả', 'Ã', 'Á', 'Ạ'});
      toneTable.put(new Character('ă'), new char[]{'ằ', 'ẳ', 'ẵ', 'ắ', 'ặ'});
      toneTable.put(new Character('Ă'), new char[]{'Ằ', 'Ẳ', 'Ẵ', 'Ắ', 'Ặ'});
      toneTable.put(new Character('â'), new char[]{'ầ', 'ẩ', 'ẫ', 'ấ', 'ậ'});
      toneTable.put(new Character('Â'), new char[]{'Ầ', 'Ẩ', 'Ẫ', 'Ấ', 'Ậ'});
      toneTable.put(new Character('e'), new char[]{'è', 'ẻ', 'ẽ', 'é', 'ẹ'});
      toneTable.put(new Character('E'), new char[]{'È', 'Ẻ', 'Ẽ', 'É', 'Ẹ'});
      toneTable.put(new Character('ê'), new char[]{'ề', 'ể', 'ễ', 'ế', 'ệ'});
      toneTable.put(new Character('Ê'), new char[]{'Ề', 'Ể', 'Ễ', 'Ế', 'Ệ'});
      toneTable.put(new Character('i'), new char[]{'ì', 'ỉ', 'ĩ', 'í', 'ị'});
      toneTable.put(new Character('I'), new char[]{'Ì', 'Ỉ', 'Ĩ', 'Í', 'Ị'});
      toneTable.put(new Character('o'), new char[]{'ò', 'ỏ', 'õ', 'ó', 'ọ'});
      toneTable.put(new Character('O'), new char[]{'Ò', 'Ỏ', 'Õ', 'Ó', 'Ọ'});
      toneTable.put(new Character('ô'), new char[]{'ồ', 'ổ', 'ỗ', 'ố', 'ộ'});
      toneTable.put(new Character('Ô'), new char[]{'Ồ', 'Ổ', 'Ỗ', 'Ố', 'Ộ'});
      toneTable.put(new Character('ơ'), new char[]{'ờ', 'ở', 'ỡ', 'ớ', 'ợ'});
      toneTable.put(new Character('Ơ'), new char[]{'Ờ', 'Ở', 'Ỡ', 'Ớ', 'Ợ'});
      toneTable.put(new Character('u'), new char[]{'ù', 'ủ', 'ũ', 'ú', 'ụ'});
      toneTable.put(new Character('U'), new char[]{'Ù', 'Ủ', 'Ũ', 'Ú', 'Ụ'});
      toneTable.put(new Character('ư'), new char[]{'ừ', 'ử', 'ữ', 'ứ', 'ự'});
      toneTable.put(new Character('Ư'), new char[]{'Ừ', 'Ử', 'Ữ', 'Ứ', 'Ự'});
      toneTable.put(new Character('y'), new char[]{'ỳ', 'ỷ', 'ỹ', 'ý', 'ỵ'});
      toneTable.put(new Character('Y'), new char[]{'Ỳ', 'Ỷ', 'Ỹ', 'Ý', 'Ỵ'});
   }

   protected VietnameseSupport() {
   }

   /**
    * Null text or text of one character is returned unchanged.
    */
   public final String prepareText(String text) {
      int length;
      if (text != null && (length = text.length()) > 1) {
         StringBuffer buffer = new StringBuffer();

         int index;
         char current;
         for(index = 0; index < length - 1; ++index) {
            current = text.charAt(index);
            char next;
            // A base letter followed by a combining tone mark is replaced by its entry from the table.
            if ((next = text.charAt(index + 1)) <= 803 && next >= 768 && (next == 768 || next == 769 || next == 771 || next == 777 || next == 803)) {
               char[] variants = (char[])toneTable.get(new Character(current));
               char mark = next;
               // 63 is '?', so a recognised mark after a letter missing from the table yields '?'
               // and the mark is dropped.
               short composed = 63;
               if (variants != null) {
                  switch (mark) {
                     case 768:
                        composed = (short)variants[0];
                        break;
                     case 769:
                        composed = (short)variants[3];
                        break;
                     case 771:
                        composed = (short)variants[2];
                        break;
                     case 777:
                        composed = (short)variants[1];
                        break;
                     case 803:
                        composed = (short)variants[4];
                  }
               }

               current = (char)composed;
               buffer.append(current);
               // The extra increment skips the mark. For "a" followed by U+0301 of length 2, index
               // ends at 2, so the last-character step below does not copy the mark again.
               ++index;
            } else {
               buffer.append(current);
            }
         }

         // The loop stops before the last character, which is added here unless it was a mark
         // already consumed by the last pair.
         if (index != length) {
            buffer.append(text.charAt(length - 1));
         }

         return buffer.toString();
      } else {
         return text;
      }
   }

   public final boolean isLeftToRight() {
      return true;
   }

   public final boolean needsSpacing(char c) {
      return true;
   }
}
