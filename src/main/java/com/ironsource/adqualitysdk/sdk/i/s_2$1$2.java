/*
 * Callback that receives an outer s_2$1 instance. Each of its two methods reports one
 * ISAdQualityInitError, CONFIG_LOAD_TIMEOUT or NO_NETWORK_CONNECTION, to the enclosing s_2 through
 * s_2.access$18600, along with a message string built by the private helper ﻐ. The static ints ﻐ
 * and ｋ are counters kept in 0..127 by the % 128 steps.
 */
package com.ironsource.adqualitysdk.sdk.i;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;

final class s_2$1$2 implements ao.a_2 {

   private static int ﻐ = 1;
   private static int ｋ;
   /**
    * Subtracted from every char the string helper builds.
    */
   private static int ﾒ = 128;

   private s_2$1 ﻛ;


   s_2$1$2(s_2$1 outer) {
      ﻛ = outer;
   }

   @Override
   public final void ﻛ() {
      ｋ = (ﻐ + 59) % 128;
      s_2.access$18600(ﻛ.this$0, ISAdQualityInitError.CONFIG_LOAD_TIMEOUT, ﻐ(false, 30 - TextUtils.indexOf("", "", 0), "", 35 - (android.os.Process.getThreadPriority(0) + 20 >> 6), 219 - TextUtils.lastIndexOf("", '0', 0, 0)).intern());
      ﻐ = (ｋ + 35) % 128;
   }

   @Override
   public final void ｋ() {
      ｋ = (ﻐ + 55) % 128;
      s_2.access$18600(ﻛ.this$0, ISAdQualityInitError.NO_NETWORK_CONNECTION, ﻐ(true, 7 - Color.green(0), "", (ViewConfiguration.getTapTimeout() >> 16) + 21, 228 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern());
      int counter = ｋ + 105;
      ﻐ = counter % 128;
      if (counter % 2 == 0) {
         throw null;
      }
   }

   // Decodes an obfuscated string: shifts each char, then optionally rotates and reverses the result
   private static String ﻐ(boolean reverse, int rotation, String source, int length, int offset) {
      char[] input = source != null ? source.toCharArray() : null;
      // d_2's index and char fields are static and shared with other callers, so the whole build
      // runs under this lock.
      synchronized(d_2.ｋ) {
         char[] result = new char[length];
         d_2.ﾒ = 0;

         int index;
         while((index = d_2.ﾒ) < length) {
            d_2.ﾇ = input[index];
            // Each output char is the source char plus offset minus ﾒ, wrapped to 16 bits by the
            // char cast; e.g. 'A' (65) with offset 200 and ﾒ 128 gives 137.
            result[d_2.ﾒ] = (char)(d_2.ﾇ + offset);
            int current = d_2.ﾒ;
            result[current] -= ﾒ;
            d_2.ﾒ = current + 1;
         }

         if (rotation > 0) {
            d_2.ﻐ = rotation;
            char[] copy = new char[length];
            System.arraycopy(result, 0, copy, 0, length);
            int shift = d_2.ﻐ;
            // Rotates left by rotation: with length 5 and rotation 2, "abcde" becomes "cdeab",
            // because copy[0..1] lands at the end and copy[2..4] at the front.
            System.arraycopy(copy, 0, result, length - shift, shift);
            shift = d_2.ﻐ;
            System.arraycopy(copy, shift, result, 0, length - shift);
         }

         if (reverse) {
            char[] reversed = new char[length];
            d_2.ﾒ = 0;

            while((index = d_2.ﾒ) < length) {
               reversed[index] = result[length - index - 1];
               d_2.ﾒ = index + 1;
            }

            result = reversed;
         }

         return new String(result);
      }
   }
}
