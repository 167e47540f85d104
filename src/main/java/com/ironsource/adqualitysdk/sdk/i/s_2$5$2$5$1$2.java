/*
 * Task, an it subclass, whose ﻛ() computes a value with jt.ｋ and stores it on the outer s_2's af
 * object under a name built by the private string helper. It may then call ﾒ() on that same af
 * object. It reads flags and a string captured by the enclosing s_2$5 chain, plus its own captured
 * flag val$ﻛ.
 */
package com.ironsource.adqualitysdk.sdk.i;

import android.view.View;

final class s_2$5$2$5$1$2 extends it {

   private static int ｋ;
   private static long ﾇ = -35154862757246508L;
   private static int ﾒ = 1;

   private s_2$5$2$5$1 ﻐ;
   private boolean val$ﻛ;

   s_2$5$2$5$1$2(s_2$5$2$5$1 outer, boolean flag) {
      this.ﻐ = outer;
      this.val$ﻛ = flag;
   }

   @Override
   public final void ﻛ() {
      ﾒ = (ｋ + 11) % 128;
      af target = s_2.access$16700(ﻐ.this$3.this$2.this$1.this$0);
      String name = ﻛ("", android.os.Process.getThreadPriority(0) + 20 >> 6).intern();
      s_2$5 outer = ﻐ.this$3.this$2.this$1;
      boolean enabled = outer.val$ﾒ;
      String value = null;
      // value stays null unless val$ﾒ is set; when it is set, a null val$ﻐ is replaced by a
      // helper-built fallback string.
      if (enabled) {
         value = outer.val$ﻐ;
         if (value != null) {
            int counter = ｋ + 83;
            ﾒ = counter % 128;
            if (counter % 2 == 0) {
               throw null;
            }
         } else {
            value = ﻛ("", View.combineMeasuredStates(0, 0)).intern();
         }
      }
      aw source = s_2.access$16600(ﻐ.this$3.this$2.this$1.this$0);
      new go(s_2.access$16400(ﻐ.this$3.this$2.this$1.this$0));
      s_2.access$16400(ﻐ.this$3.this$2.this$1.this$0);
      // Passes value, the aw source, val$ﻛ and more outer state to jt.ｋ, and stores the result
      // under name.
      target.ﾒ(name, jt.ｋ(value, source, val$ﻛ, s_2.access$18000(ﻐ.this$3.this$2.this$1.this$0)));
      s_2$5 parent = ﻐ.this$3.this$2.this$1;
      // When val$ｋ is set, the same af object returned by access$16700 also gets ﾒ() called after
      // the store.
      if (parent.val$ｋ) {
         int counter = ﾒ + 19;
         ｋ = counter % 128;
         int parity = counter % 2;
         s_2.access$16700(parent.this$0).ﾒ();
         if (parity != 0) {
            int quotient = 90 / 0;
         }
      }
   }

   // Decodes an obfuscated string by XOR-ing each char with a key derived from its position
   private static String ﻛ(String source, int key) {
      char[] input = source != null ? source.toCharArray() : null;
      synchronized(f_2.ﾒ) {
         char[] chars = f_2.ﾇ(ﾇ, input, key);
         f_2.ﻛ = 4;

         while(true) {
            int index = f_2.ﻛ;
            if (index >= chars.length) {
               return new String(chars, 4, chars.length - 4);
            }

            index -= 4;
            f_2.ﾇ = index;
            int position = f_2.ﻛ;
            // Each char from index 4 on is XORed with one of the first four chars (position % 4)
            // and with (position - 4) times the key ﾇ, cut to 16 bits. For example, position 6
            // uses chars[2] and 2 * ﾇ. The first four chars are then dropped from the result.
            chars[position] = (char) (int) (chars[position] ^ chars[position % 4] ^ f_2.ﾇ * ﾇ);
            f_2.ﻛ++;
         }
      }
   }
}
