package unnamed;

import java.util.Hashtable;

public final class ToneMarkStripper implements Charset {
   private static final Hashtable toneTable;

   static {
      (toneTable = new Hashtable()).put(new Character('a'), new char[]{});
      toneTable.put(new Character('A'), new char[]{});
      toneTable.put(new Character('ă'), new char[]{});
      toneTable.put(new Character('Ă'), new char[]{});
      toneTable.put(new Character('â'), new char[]{});
      toneTable.put(new Character('Â'), new char[]{});
      toneTable.put(new Character('e'), new char[]{});
      toneTable.put(new Character('E'), new char[]{});
      toneTable.put(new Character('ê'), new char[]{});
      toneTable.put(new Character('Ê'), new char[]{});
      toneTable.put(new Character('i'), new char[]{});
      toneTable.put(new Character('I'), new char[]{});
      toneTable.put(new Character('o'), new char[]{});
      toneTable.put(new Character('O'), new char[]{});
      toneTable.put(new Character('ô'), new char[]{});
      toneTable.put(new Character('Ô'), new char[]{});
      toneTable.put(new Character('ơ'), new char[]{});
      toneTable.put(new Character('Ơ'), new char[]{});
      toneTable.put(new Character('u'), new char[]{});
      toneTable.put(new Character('U'), new char[]{});
      toneTable.put(new Character('ư'), new char[]{});
      toneTable.put(new Character('Ư'), new char[]{});
      toneTable.put(new Character('y'), new char[]{});
      toneTable.put(new Character('Y'), new char[]{});
   }

   protected ToneMarkStripper() {
   }

   public final String strip(String text) {
      int length;
      if (text != null && (length = text.length()) > 1) {
         StringBuffer buffer = new StringBuffer();
         text.charAt(0);

         int index;
         char current;
         for(index = 0; index < length - 1; ++index) {
            current = text.charAt(index);
            char next;
            // A base letter followed by a combining tone mark is replaced by its entry from the table.
            if ((next = text.charAt(index + 1)) <= 803 && next >= 768 && (next == 768 || next == 769 || next == 771 || next == 777 || next == 803)) {
               char[] variants = (char[])toneTable.get(new Character(current));
               char mark = next;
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
               ++index;
            } else {
               buffer.append(current);
            }
         }

         if (index != length) {
            buffer.append(text.charAt(length - 1));
         }

         buffer.toString();
         return buffer.toString();
      } else {
         return text;
      }
   }

   public final boolean isAvailable() {
      return true;
   }

   public final boolean accepts(char c) {
      return true;
   }
}
